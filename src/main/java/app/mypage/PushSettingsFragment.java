package app.mypage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ShopApi;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.fragment2.BaseApiFragment;
import app.fragment2.BaseFragment;
import app.fragment2.NoticeStore;
import app.pushsettings.ui.SettingsAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * プッシュ通知設定ページ
 */
public class PushSettingsFragment extends BaseApiFragment implements
        SettingsAdapter.SettingsListener {

    // ========== Factory ==========

    public static PushSettingsFragment newInstance() {
        return new PushSettingsFragment();
    }

    // ========== SettingsListener ==========

    @Override
    public void onMoreLinkClicked() {
        listener.openBrands();
    }

    @Override
    public void onItemLinkClicked() {
        listener.openNoticeSettings("sale_start");
    }

    @Override
    public void onSaleLinkClicked() {
        listener.openNoticeSettings("reserve_start");
    }

    @Override
    public void onSettingChanged(String settingId, boolean success) {
        showSpinner();

        PushSettingsFragment fragment = this;
        ShopApi.setNoticeSetting(settingId, success, success1 -> fragment.onPermissionResult(success1));
    }

    // ========== Permission result ==========

    private void onPermissionResult(Boolean success) {
        // On failure only the loading state is cleared.
        if (!success) {
            hideSpinner();
            return;
        }

        // The flag is set before the notices are reloaded.
        NoticeStore.getInstance().setLoaded(true);

        PushSettingsFragment fragment = this;
        // Both outcomes end with hideSpinner.
        loadNoticesThen(() -> dismissLoadingOnSuccess(fragment), () -> dismissLoadingOnFailure(fragment));
    }

    private static void dismissLoadingOnSuccess(PushSettingsFragment fragment) {
        fragment.hideSpinner();
    }

    private static void dismissLoadingOnFailure(PushSettingsFragment fragment) {
        fragment.hideSpinner();
    }

    // ========== Lifecycle ==========

    private void bindPushSettings(Context context, RecyclerView recyclerView, Boolean success, Map map) {
        // The adapter is created only for a successful, non-null result. It gets its own copy of
        // the map.
        if (success && map != null) {
            recyclerView.setAdapter(new SettingsAdapter(context, this, new HashMap(map)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        openUrl("PUSH通知設定");
        listener.setPageTitle(getPageType(), getString(StringRes.pushSettingsTitle));

        View rootView = inflater.inflate(LayoutRes.fragmentPushSettings, parent, false);
        findActivityView(ResourceIds.tabIndicator).setVisibility(View.VISIBLE);

        Context context = rootView.getContext();
        RecyclerView recyclerView = rootView.findViewById(ResourceIds.pushSettingsList);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        PushSettingsFragment fragment = this;
        // The list stays empty until this async fetch returns. The callback binds to this view's
        // RecyclerView.
        ShopApi.getUserNoticeSetting((success, result) -> fragment.bindPushSettings(context, recyclerView, success, result));
        return rootView;
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.NO_IMAGE_TYPE;
    }
}
