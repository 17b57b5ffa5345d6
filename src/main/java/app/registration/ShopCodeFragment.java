/*
 * Entry page offering two ways in: scanning a shop QR code or entering details by hand. Scan
 * starts QrcodeReaderActivity through an ActivityResultLauncher. An OK result carrying a
 * "shopCode" extra is forwarded to a child fragment under the DataShopId key. Manual input asks
 * the listener to open member registration directly. The launcher is registered in onCreateView,
 * so scanning works only once the view has been created.
 */
package app.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.config.AttrIds;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.fragment2.BaseFragment;
import app.login.LoginBaseFragment;

import com.dranolix.app.msrc.QrcodeReaderActivity;

import java.io.Serializable;

public class ShopCodeFragment extends LoginBaseFragment implements Serializable {

    /**
     * Registered in onCreateView and used by launchQrcodeReader.
     */
    private ActivityResultLauncher launcher;

    /**
     * Key for the shop code extra given to the child fragment; getKey returns "DataShopId".
     */
    public enum ExtraKey {
        DataShopId;
        public String getKey() { return name(); }
    }

    public static ShopCodeFragment newInstance() {
        return new ShopCodeFragment();
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.NO_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = getString(StringRes.title_shop_code);
        openUrl(title);
        this.listener.setPageTitle(getPageType(), title);
        View view = inflater.inflate(LayoutRes.fragment_shop_code, container, false);

        Button qrBtn = view.findViewById(ResourceIds.button_scan_qr);
        Button noQrBtn = view.findViewById(ResourceIds.button_manual_input);
        qrBtn.setOnClickListener(this::onScanClick);
        noQrBtn.setOnClickListener(this::onManualInputClick);
        // AndroidX requires result callbacks to be registered before the fragment is started,
        // which holds here because onCreateView runs earlier.
        this.launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onShopSelected);

        return view;
    }

    private void onScanClick(View v) {
        launchQrcodeReader();
    }

    private void onManualInputClick(View v) {
        this.listener.openMemberRegistration();
    }

    /**
     * The result is ignored when the host activity is gone, the reader was cancelled, or no data
     * came back; a missing "shopCode" extra is passed on as null.
     */
    private void onShopSelected(ActivityResult v) {
        if (getMainActivity() == null) { return; }
        if (v.getResultCode() != Activity.RESULT_OK) { return; }
        Intent intent = v.getData();
        if (intent == null) { return; }
        String resultString = intent.getStringExtra("shopCode");
        Bundle bundle = new Bundle();
        bundle.putString(ExtraKey.DataShopId.getKey(), resultString);
        this.listener.attachChildFragment(this, bundle);
    }

    private void launchQrcodeReader() {
        Activity parentActivity = getMainActivity();
        if (parentActivity == null) { return; }
        Intent intent = new Intent(parentActivity, QrcodeReaderActivity.class);
        this.launcher.launch(intent);
        // Applied right after launching so the reader opens with the configured enter and exit
        // animations.
        parentActivity.overridePendingTransition(AttrIds.ENTER_ANIM, AttrIds.EXIT_ANIM);
    }
}
