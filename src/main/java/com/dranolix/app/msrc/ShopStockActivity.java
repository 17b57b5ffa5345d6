/*
 * Lists a product's stock by shop in a grid and returns the chosen product and shop to the caller.
 * onCreate builds a SearchResultAdapter from the product and request-enabled extras and starts
 * location updates. The first location callback stops the updates and passes the location to the
 * adapter. Choosing a shop goes through checkLoginAndFinish, which returns at once when
 * BrandRegistry is ready and otherwise shows a confirm dialog. onPause records whether location
 * permission and GPS were both available, and onResume restarts updates only if they became
 * available since then.
 */
package com.dranolix.app.msrc;

import app.device.LocationHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationResult;

import app.product.Product2;
import app.product.ShopStock;

import app.searchresult.CellItem;
import app.searchresult.SearchResultAdapter;

import app.config.AttrIds;
import app.config.BrandRegistry;
import app.config.ResourceIds;
import app.config.LayoutRes;

/**
 * 店舗在庫画面のActivity
 */
public class ShopStockActivity extends BaseActivity
        implements LocationHelper.LocationListener {
    /**
     * Set only when a launching intent exists; onBackPressed clicks it, so both exits share one
     * path.
     */
    private ConstraintLayout closeLayout;
    private SearchResultAdapter stockAdapter;
    private LocationHelper locationHelper;
    /**
     * Null except between onPause and the next onResume, when it holds whether location permission
     * and GPS were both available at pause time.
     */
    private Boolean loggedInOnPause = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_shop_stock);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // 閉じるボタンの設定
        closeLayout = findViewById(ResourceIds.shop_stock_close_layout);
        closeLayout.setOnClickListener(v -> onCloseClicked(intent, v));

        // 商品の取得
        Product2 product = (Product2) intent.getSerializableExtra("product");
        // Defaults to false when the extra is absent.
        Boolean requestEnabled = intent.getBooleanExtra("shop_hold_request_enabled", false);

        stockAdapter = new SearchResultAdapter(
                this,
                product,
                requestEnabled,
                shop -> checkLoginAndFinish(product, shop)
        );

        // spanCount=4 のグリッド
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        // Orientation 1 is RecyclerView.VERTICAL.
        layoutManager.setOrientation(1);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Color cells take one of the four columns, so four fit in a row; every other cell
                // type spans all four, filling the width.
                CellItem.CellType type =
                        CellItem.CellType.fromId(stockAdapter.getItemViewType(position));
                return switch (type) {
                    case ITEM_COLOR_CELL -> 1;
                    default -> 4;
                };
            }
        });

        RecyclerView resultList = findViewById(ResourceIds.shop_stock_list);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(stockAdapter);
        resultList.setItemViewCacheSize(20);

        // 位置情報ヘルパー
        locationHelper = new LocationHelper(this, this);
        // These updates are meant for a single fix: onLocation stops them at the first callback.
        locationHelper.startUpdates();
    }

    private void onCloseClicked(Intent intent, View v) {
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(AttrIds.stay, AttrIds.slide_down);
    }

    private void checkLoginAndFinish(Product2 product, ShopStock shop) {
        BrandRegistry registry = BrandRegistry.getInstance();

        // When the registry is ready, the shop is returned with no dialog.
        if (registry.getReady()) {
            finishWithStock(product, shop);
            return;
        }

        // Confirming returns the product and shop the same way as the ready path; declining does
        // nothing and leaves the list open.
        showConfirmDialog(
                "ログインしてください",
                "店舗取置機能を利用するにはログインする必要があります。ログイン画面へ移動しますか？",
                (dialog, which) -> onLoginConfirmed(product, shop),
                ShopStockActivity::onLoginDeclined
        );
    }

    private void onLoginConfirmed(Product2 product, ShopStock shop) {
        finishWithStock(product, shop);
    }

    private void finishWithStock(Product2 product, ShopStock shop) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // The chosen product and shop are added to the launching intent as extras, and that intent
        // is returned with RESULT_OK.
        intent.putExtra("product", product);
        intent.putExtra("shop_stock", shop);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(AttrIds.stay, AttrIds.slide_down);
    }

    private static void onLoginDeclined(android.content.DialogInterface dialog, int which) {
        // 何もしない
    }

    @Override
    protected void onDestroy() {
        // Updates are stopped before super.onDestroy so no callback reaches the adapter after the
        // activity is gone.
        if (locationHelper != null) {
            locationHelper.stopUpdates();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the state at pause so onResume can tell whether the user turned on permission or
        // GPS while away, for example in system settings.
        loggedInOnPause =
                LocationHelper.hasLocationPermission(this)
                        && LocationHelper.isGpsEnabled(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null flag means there was no pause before this resume, as on the first start, so
        // nothing is compared.
        if (locationHelper == null || loggedInOnPause == null) {
            return;
        }

        // Restarts only on a change from unavailable to available: false at pause and true now
        // starts updates, while true at pause does nothing.
        if (LocationHelper.hasLocationPermission(this)
                && LocationHelper.isGpsEnabled(this)
                && !loggedInOnPause) {

            locationHelper.startUpdates();
        }

        // Cleared so that a later resume without a pause before it does not repeat the comparison.
        loggedInOnPause = null;
    }

    @Override
    public void onLocation(LocationResult location) {
        if (locationHelper != null) {
            // One fix is enough, so updates stop at the first callback.
            locationHelper.stopUpdates();
        }

        // A null result still reaches the adapter, as a null location.
        Location androidLocation =
                (location != null) ? location.getLastLocation() : null;

        stockAdapter.setLocation(androidLocation);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled; any other code returns before the adapter is touched.
        if (requestCode != 1) {
            return;
        }

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && locationHelper != null) {
            locationHelper.startUpdates();
        }

        // The adapter refreshes whether or not permission was granted.
        stockAdapter.refresh();
    }

    @Override
    public void onBackPressed() {
        closeLayout.callOnClick();
    }
}
