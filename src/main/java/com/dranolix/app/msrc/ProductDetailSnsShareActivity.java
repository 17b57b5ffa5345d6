/*
 * Shows a share sheet for a product passed as the serialized "product" extra, with its brand and
 * name. It builds one product page URL from ApiEndpoints.urlWebStore and the product ID. The
 * Facebook, X and LINE buttons each put that URL and the product name into the service's share
 * link and open it with ACTION_VIEW. Tapping the share area or the close button finishes with
 * RESULT_OK, and the back key does nothing.
 */
package com.dranolix.app.msrc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.product.Product2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import app.config.AttrIds;
import app.config.ApiEndpoints;
import app.config.LayoutRes;
import app.config.ResourceIds;

/**
 * 商品詳細SNSシェア画面.
 */
public class ProductDetailSnsShareActivity extends BaseActivity {
    /**
     * 終了する.
     * @param intent インテント.
     * @param view ビュー.
     */
    private void finishWithResult(final Intent intent, View view) {
        setResult(RESULT_OK, intent);
        finish();
        // Runs after finish() so that this pair of animations replaces the default closing
        // transition.
        overridePendingTransition(AttrIds.closeEnter, AttrIds.shareCloseExit);
    }

    /**
     * 指定したレイアウトのビューにクリックイベントを飛ばす。
     */
    private static void triggerLayoutClick(ConstraintLayout closeButton, View view) {
        // Forwards the close button's click to the share area's listener, so both lead to the same
        // finishWithResult path.
        closeButton.callOnClick();
    }

    /**
     * Facebook で共有する.
     * @param urlString URL.
     * @param productName 商品名.
     * @param view ビュー.
     */
    private void shareOnFacebook(String urlString, String productName, View view) {
        try {
            // The URL and name are both URL-encoded with UTF-8. Every Java platform must support
            // UTF-8, so the alert covers only that checked exception.
            Object[] encoded = {URLEncoder.encode(urlString, "UTF-8"), URLEncoder.encode(productName, "UTF-8")};
            Uri uri = Uri.parse(String.format(Locale.US, "https://www.facebook.com/share.php?u=%s&t=%s", encoded));
            // ACTION_VIEW passes the share link to whatever app the system resolves for it.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (UnsupportedEncodingException e) {
            showAlert("RUNWAY ch.", "Facebookが開けませんでした。");
        }
    }

    /**
     * X で共有する.
     * @param urlString URL.
     * @param productName 商品名.
     * @param view ビュー.
     */
    private void shareOnTwitter(String urlString, String productName, View view) {
        try {
            Object[] encoded = {URLEncoder.encode(urlString, "UTF-8"), URLEncoder.encode(productName, "UTF-8")};
            // The URL goes in the url parameter and the product name in text.
            String shareUrl = String.format(Locale.US, "https://twitter.com/share?url=%s&text=%s", encoded);
            Uri uri = Uri.parse(shareUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (UnsupportedEncodingException e) {
            showAlert("RUNWAY ch.", "Xが開けませんでした。");
        }
    }

    /**
     * LINE で共有する.
     * @param urlString URL.
     * @param productName 商品名.
     * @param view ビュー.
     */
    private void shareOnLine(String urlString, String productName, View view) {
        try {
            // LINE gets a single text value: the name, a newline, then the URL. The newline is
            // encoded as %0A, so "Shirt" gives "Shirt%0A" followed by the encoded URL.
            Object[] encoded = {URLEncoder.encode(productName + "\n", "UTF-8"), URLEncoder.encode(urlString, "UTF-8")};
            String shareUrl = String.format(Locale.US, "https://line.me/R/msg/text/?%s%s", encoded);
            Uri uri = Uri.parse(shareUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (UnsupportedEncodingException e) {
            showAlert("RUNWAY ch.", "LINEが開けませんでした。");
        }
    }

    /**
     * Left empty so that back presses are ignored. The screen closes only through the share area
     * or the close button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.productDetailSnsShare);
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Product2 product = (Product2) intent.getSerializableExtra("product");
        if (product == null) {
            // Without a product, the method returns before any listener is set.
            return;
        }
        String productName = product.getProductName();
        // シェア画面領域クリック時の処理
        ConstraintLayout shareAreaButton = (ConstraintLayout) findViewById(ResourceIds.snsShareArea);
        // A tap anywhere on the share area closes the screen.
        shareAreaButton.setOnClickListener( view -> finishWithResult(intent, view));

        // シェア画面閉じるボタンを押した時の処理
        ImageView closeBtnButton = (ImageView) findViewById(ResourceIds.snsShareCloseButton);
        closeBtnButton.setOnClickListener( view -> triggerLayoutClick(shareAreaButton, view));
        ((TextView) findViewById(ResourceIds.snsShareBrandName)).setText(product.getBrandName());
        ((TextView) findViewById(ResourceIds.snsShareProductName)).setText(productName);
        // Drops the first character of the product ID. Example: "A12345" gives
        // "<store>/ap/item/i/m/12345".
        String shareProductUrl = String.format(Locale.US, "%s/ap/item/i/m/%s", ApiEndpoints.urlWebStore, product.getProductId().substring(1));
        ((ConstraintLayout) findViewById(ResourceIds.snsShareFacebook)).setOnClickListener( view -> shareOnFacebook(shareProductUrl, productName, view));
        ((ConstraintLayout) findViewById(ResourceIds.snsShareX)).setOnClickListener( view -> shareOnTwitter(shareProductUrl, productName, view));
        ((ConstraintLayout) findViewById(ResourceIds.snsShareLine)).setOnClickListener( view -> shareOnLine(shareProductUrl, productName, view));
    }
}
