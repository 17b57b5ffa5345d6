/*
 * Shows the detail of one shop coupon in a list, lets the member ask to use it, and opens its
 * barcodes once the server allows that. newInstance packs the coupon and point card number into
 * the arguments, which onCreate reads back; onCreate also registers the result launcher.
 * onCreateView sets the title, header bar and list, and onResume and onPause attach and detach the
 * back handler on the shared menu button. The use button runs the server check and then launches
 * the barcode activity; an OK result from that activity closes this screen.
 */
package mypage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ShopApi;
import app.config.AppPrefs;
import app.config.AttrIds;
import app.config.BrandRegistry;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.coupon.CouponAdapter;
import app.customer.PointCouponParser;
import app.fragment2.BaseApiFragment;
import app.fragment2.BaseFragment;
import app.product.SelectableItem;

import com.dranolix.app.msrc.UseShopCouponActivity;

import org.json.JSONObject;

/**
 * Detail of one shop coupon. The use button asks the server whether the coupon can be used and then
 * opens its barcodes in UseShopCouponActivity.
 */
public class CouponDetailFragment extends BaseApiFragment {

    /**
     * CouponDetail must be Serializable to go into the Bundle. Because onCreate reads both values
     * back from the arguments, they survive re-creation of the fragment.
     */
    public static CouponDetailFragment newInstance(PointCouponParser.CouponDetail coupon, String pointcardNo) {

        CouponDetailFragment fragment = new CouponDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable("coupon", coupon);
        args.putString("pointcardNo", pointcardNo);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Both stay null when the fragment has no arguments; a null coupon gets the plain shop coupon
     * title in onCreateView.
     */
    private PointCouponParser.CouponDetail coupon;
    private String pointcardNo;

    private RecyclerView recyclerView;
    private ImageButton backButton;
    /**
     * Raw launcher type, so its callback receives an Object, which onCreate casts to
     * ActivityResult.
     */
    private ActivityResultLauncher useCouponResult;

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.RIGHT_IMAGE_TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            coupon = (PointCouponParser.CouponDetail) args.getSerializable("coupon");
            pointcardNo = args.getString("pointcardNo");
        }

        // Registered here, before the fragment is started, as the result API requires.
        useCouponResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onUseCouponResult((ActivityResult) result)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The birthday coupon title is used only when the coupon exists and isTypeOne returns
        // true; every other case gets the plain shop coupon title.
        String title = coupon != null && coupon.isTypeOne() ? "店舗バースデークーポン詳細" : "店舗クーポン詳細";
        openUrl(title);
        listener.setPageTitle(getPageType(), title);

        // As on the coupon list, the shared menu button serves as the back button.
        backButton = listener.getMenuButton();
        backButton.setImageResource(IdRes.backIcon);

        findActivityView(ResourceIds.headerBar).setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(LayoutRes.couponListFragment, container, false);
        recyclerView = rootView.findViewById(ResourceIds.couponRecycler);

        Context context = rootView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new CouponAdapter(coupon, context, this::onUseClicked));

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The menu button is shared with other screens, so its handler is removed while this
        // fragment is paused and set again in onResume.
        backButton.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        backButton.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        listener.dismissTop();
    }

    /**
     * The coupon is shown only when the server allows its use. The member's token and customer
     * code come from the logged-in member.
     */
    private void onUseClicked() {
        String title = getStringResource(StringRes.shopCouponDialogTitle);
        // With no logged-in member no request is sent, and an alert reports the failure instead.
        SelectableItem member = BrandRegistry.getInstance().getCallback();
        if (member == null) {
            createAlertDialog(title, "会員情報の取得に失敗しました。");
            return;
        }

        // Both outcomes of the request hide the spinner again before doing anything else.
        showSpinner();
        ShopApi.canUseShopCoupon(member.getName(), member.getId(), AppPrefs.getAppUserId(), coupon.getId(),
                new ShopApi.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideSpinner();
                        openUseShopCoupon();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        hideSpinner();
                        // A null or empty message from the server falls back to a fixed text.
                        String message = TextUtils.isEmpty(errorMessage) ? "店舗クーポンを利用できません。" : errorMessage;
                        createAlertDialog(title, message);
                    }
                });
    }

    private void openUseShopCoupon() {
        // The fragment may have been detached by the time the reply arrives; in that case nothing
        // is launched.
        Activity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, UseShopCouponActivity.class);
        // The coupon goes out as a Serializable extra, together with the point card number.
        intent.putExtra("shop_coupon", coupon);
        intent.putExtra("card_number", pointcardNo);
        useCouponResult.launch(intent);
        // Applies the custom enter and exit animations right after the launch.
        activity.overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim);
    }

    /**
     * A used coupon leaves the detail; closing the barcodes without using it stays here.
     */
    private void onUseCouponResult(ActivityResult result) {
        // Any other result code, such as a cancel, leaves the detail screen open.
        if (result.getResultCode() == Activity.RESULT_OK) {
            listener.dismissTop();
        }
    }
}
