/*
 * Shows the barcodes of one shop coupon for a member card, both passed as intent extras, and
 * raises screen brightness while the activity is in front. BarcodeAdapter reports taps back
 * through the BarcodeCallback methods here. Marking the coupon as used goes through a confirm
 * dialog and ShopApi.useShopCoupon and finishes with RESULT_OK on success. The close area, the
 * back key and a barcode tap all finish with RESULT_CANCELED.
 */
package com.dranolix.app.msrc;

import app.api.ShopApi;
import app.common.AppUtils;
import app.config.AppPrefs;
import app.config.AttrIds;
import app.config.BrandRegistry;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.coupon.BarcodeAdapter;
import app.customer.PointCouponParser;
import app.device.BrightnessSettings;
import app.product.SelectableItem;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

public class UseShopCouponActivity extends BaseActivity implements BarcodeAdapter.BarcodeCallback {

    // 明るさ設定
    private BrightnessSettings brightnessController;

    private Intent intent;
    private ConstraintLayout closeLayout;

    private PointCouponParser.CouponDetail shopCoupon;
    private String cardNumber;
    private BarcodeAdapter barcodeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activityUseShopCoupon);
        intent = getIntent();
        if (intent == null){
            return;
        }

        brightnessController = new BrightnessSettings(this);

        UseShopCouponActivity activity = this;
        closeLayout = findViewById(ResourceIds.closeLayout);
        closeLayout.setOnClickListener((view) -> {
            activity.onCloseClicked(view);
        });

        // shop_coupon must be present, since isTypeOne is called on it right away; type one
        // selects the birthday-coupon title for the tracked screen view.
        shopCoupon = (PointCouponParser.CouponDetail) intent.getSerializableExtra("shop_coupon");
        cardNumber = intent.getStringExtra("card_number");

        String headerTitle = shopCoupon.isTypeOne() ? "店舗バースデークーポンバーコード表示" : "店舗クーポンバーコード表示";
        AppUtils.getRunwayApp(this).trackScreenView(headerTitle,false, this);

        barcodeAdapter = new BarcodeAdapter(shopCoupon, cardNumber, getBaseContext(), this);
        // A grid with one span lays the barcodes out as a single vertical list, and up to 20
        // off-screen rows are kept without rebinding.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(this, 1);
        linearLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) findViewById(ResourceIds.barcodeList);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(barcodeAdapter);
        recyclerView.setItemViewCacheSize(20);
    }

    private void onCloseClicked(View view) {
        onBarcodeTap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The original brightness is saved only on the first resume, guarded by brightnessApplied.
        // Later resumes after onStop's restore therefore don't save the raised value 230 as the
        // original. Without permission to write settings, the permission dialog is shown on each
        // resume.
        if (brightnessController != null) {
            if (brightnessController.canWriteSettings()) {
                if (!brightnessApplied){
                    brightnessController.saveSettings();
                    brightnessApplied = true;
                }
                brightnessController.setBrightness(230);
            }else {
                brightnessController.showPermissionDialog();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 設定された値を復元
        if (brightnessController != null) {
            // Restores on every stop; the next resume raises brightness again without saving it.
            brightnessController.restoreSettings();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Once the original brightness is saved, this stays true for the life of the activity.
     */
    private boolean brightnessApplied = false;

    @Override
    public void onCouponTap() {
        // The brand comes from the registry's current selection, not from the intent.
        SelectableItem selectable = BrandRegistry.getInstance().getCallback();
        String brandId = selectable.getId();
        String brandName = selectable.getName();
        Integer couponId = shopCoupon.getId();
        String appUserId = AppPrefs.getAppUserId();
        String title = getString(StringRes.shopCouponDialogTitle);

        UseShopCouponActivity activity = UseShopCouponActivity.this;
        // Only yes sends the request; no just closes the dialog.
        showConfirmDialog(title,
                "店鋪クーポンを使用済みにしますか？",
                (dialog, which) -> activity.useCouponRequest(brandName, brandId, appUserId, couponId, title, dialog, which),
                (dialog, which) -> ignoreDialog(dialog, which));
    }
    private static void ignoreDialog(DialogInterface dialog, int which) {}

    private void useCouponRequest(String brandName, String brandId, String
            appUserId, Integer couponId, String title, DialogInterface dialog, int which) {
        ShopApi.useShopCoupon(brandName, brandId, appUserId, couponId, new CouponCallback(this, title));
    }

    class CouponCallback implements ShopApi.ResponseListener {

        private final UseShopCouponActivity owner;
        private final String title;

        CouponCallback(UseShopCouponActivity o, String t) {
            owner = o;
            title = t;
        }

        @Override
        public void onSuccess(JSONObject jsonResponse) {
            // The success alert is shown and the activity finishes at once, without waiting for
            // OK.
            owner.showAlert(title, "店舗クーポンを使用済みにしました。");
            owner.finishAfterUse();
        }

        @Override
        public void onFailure(String errorMessage) {
            // A null or empty server message is replaced by a default one, and the activity stays
            // open.
            String msg = errorMessage == null || errorMessage.isEmpty() ? "店鋪クーポン使用済み登録に失敗しました。" : errorMessage;
            owner.showAlert(title, msg);
        }
    }

    public void finishAfterUse(){
        setResult(Activity.RESULT_OK, intent);

        finish();
        overridePendingTransition(AttrIds.finishEnter, AttrIds.slideDownExit);
    }

    @Override
    public void onBarcodeTap() {
        // Closing without using the coupon returns the launching intent with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, intent);

        finish();
        overridePendingTransition(AttrIds.finishEnter, AttrIds.slideDownExit);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the close area, ending in onBarcodeTap.
        closeLayout.callOnClick();
    }
}
