/*
 * Scans a QR code with the camera and returns a shop code to the screen that launched it. onCreate
 * records a screen view, wires the cancel area and registers a settings launcher.
 * checkCameraPermission then starts the scanner, asks for the CAMERA permission, or shows a
 * rationale dialog whose settings button returns through onSettingsResult to check again. Each
 * decoded text goes to handleScannedText, which resolves one redirect on a background thread and
 * passes the resulting URL to handleScanResult on the main thread. The processing flag blocks
 * further scans meanwhile and is cleared only when an error dialog is dismissed.
 */
package com.dranolix.app.msrc;

import app.common.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import app.config.AttrIds;
import app.config.ResourceIds;
import app.config.LayoutRes;
import app.config.StringRes;

/**
 * QRコード読み取り画面のActivity
 */
public class QrcodeReaderActivity extends BaseActivity {
    /**
     * Request code sent with requestPermissions and compared in onRequestPermissionsResult, where
     * the Integer is unboxed for the comparison with the int argument.
     */
    private static final Integer PERMISSION_REQUEST_CODE = 1;
    /**
     * Registered in onCreate, before the activity starts; it opens the system settings page, and
     * whatever that page returns is routed to onSettingsResult.
     */
    private androidx.activity.result.ActivityResultLauncher<Intent> settingsLauncher;
    /**
     * Assigned only in startScanner, so it stays null until camera permission is granted; each
     * lifecycle method checks for null before using it.
     */
    private DecoratedBarcodeView barcodeView;
    /**
     * Becomes true when a scanned value is taken and false again only when an error dialog is
     * dismissed, so repeated decodes of the same code cannot start several redirect lookups.
     */
    private boolean processing = false;

    // === カメラ関連 ===

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_qrcode_reader);

        Intent intent = getIntent();
        // Without a launching intent there is nothing to return a result on, so the screen stays
        // up with no listeners and no scanner.
        if (intent == null) {
            return;
        }

        AppUtils.getRunwayApp(this).trackScreenView(getString(StringRes.qrcode_reader_screen_name), false, this);

        ConstraintLayout cancelLayout = findViewById(ResourceIds.qrcode_cancel_layout);
        cancelLayout.setOnClickListener(this::onCancelClicked);

        settingsLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                this::onSettingsResult
        );
        checkCameraPermission();
    }

    private void onCancelClicked(View v) {
        cancelAndFinish();
    }

    private void onSettingsResult(androidx.activity.result.ActivityResult result) {
        // The result code is ignored and permission is checked again, because the user may have
        // switched the camera on in settings; if it is still off, the rationale dialog or the
        // system prompt appears again.
        checkCameraPermission();
    }

    private void checkCameraPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // The rationale flag is true after an earlier refusal; in that case a dialog offers
            // the settings page instead of asking directly.
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                showPermissionRationale();
            } else {
                androidx.core.app.ActivityCompat.requestPermissions(
                        this,
                        new String[]{android.Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CODE
                );
            }
        } else {
            startScanner();
        }
    }

    private void showPermissionRationale() {
        showCustomConfirmDialog(
                getString(StringRes.camera_permission_title),
                getString(StringRes.camera_permission_message),
                "ONに設定する",
                "キャンセル",
                this::openAppSettings,
                this::onPermissionDenied
        );
    }

    private void openAppSettings(android.content.DialogInterface dialog, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI with this app's package name selects this app's own details page in
        // settings.
        intent.setData(android.net.Uri.parse("package:" + getPackageName()));
        settingsLauncher.launch(intent);
    }

    private void onPermissionDenied(android.content.DialogInterface dialog, int which) {
        cancelAndFinish();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked because exactly one permission was requested; an empty
        // array, as when the request is interrupted, counts as a refusal and closes the screen.
        if (requestCode == PERMISSION_REQUEST_CODE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScanner();
        } else {
            cancelAndFinish();
        }
    }

    // === QRコード読み取り ===

    private void startScanner() {
        barcodeView = findViewById(ResourceIds.barcode_view);

        BarcodeView bv = barcodeView.getBarcodeView();
        // Limiting the decoder to QR_CODE means other barcode formats in view are never reported.
        bv.setDecoderFactory(
                new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE))
        );

        // decodeContinuous calls back on every successful decode, not just once, which is why
        // onBarcodeResult checks processing.
        barcodeView.decodeContinuous(this::onBarcodeResult);
    }

    private void onBarcodeResult(BarcodeResult result) {
        if (result == null) {
            return;
        }

        String text = result.getText();
        if (text == null || text.isEmpty()) {
            return;
        }

        // Drops results while an earlier scan is still being resolved or while its error dialog is
        // showing.
        if (processing) {
            return;
        }

        handleScannedText(text);
    }

    private void handleScannedText(String scannedValue) {
        processing = true;

        Intent intent = getIntent();
        if (intent == null){
            // No dialog is shown on this path, so the flag must be cleared here or scanning would
            // stay blocked.
            processing = false;
            return;
        }
        // もし読み取り結果が取得できなかったらアラートを表示
        if (scannedValue.isEmpty()) {
            showAlertWithListener(
                    null,
                    "QRコードが正しくありません。",
                    this::onEmptyCodeDismissed
            );
            return;
        }
        // リダイレクト先の取得は通信を伴うため別スレッドで行い、結果はメインスレッドで処理する
        new Thread(() -> {
            // Opens a network connection, so it runs off the main thread; it returns null when the
            // connection fails or the text is not an HTTP URL.
            String shopCallbackResult = resolveRedirectUrl(scannedValue);
            // Posted to the main looper because handleScanResult shows dialogs and finishes the
            // activity.
            new Handler(Looper.getMainLooper()).post(() ->
                    handleScanResult(shopCallbackResult, intent)
            );
        }).start();
    }

    private void onEmptyCodeDismissed(android.content.DialogInterface d, int w) {
        processing = false;
    }

    // === 店舗検索結果処理 ===

    private static String resolveRedirectUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a 3xx response exposes its target in the Location
            // header. For example, a short link answering 302 yields the target URL, while a
            // response with no Location returns the scanned text unchanged.
            conn.setInstanceFollowRedirects(false);
            conn.connect();

            String location = conn.getHeaderField("Location");
            conn.disconnect();

            return (location != null) ? location : urlString;
        } catch (IOException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void handleScanResult(
            String scannedUrl,
            Intent resultIntent
    ) {
        if (scannedUrl == null || scannedUrl.isEmpty()) {
            showAlertWithListener(
                    null,
                    "QRコードが正しくありません。",
                    this::onNullCodeDismissed
            );
            return;
        }

        Uri uri = Uri.parse(scannedUrl);
        // The shop code is nested: the resolved URL carries a callback parameter that is itself a
        // URL, and its shop_id parameter is the result. A callback decoding to a URL with
        // shop_id=123 gives shopCode "123".
        String callback = uri.getQueryParameter("callback");

        if (callback == null || callback.isEmpty()) {
            showAlertWithListener(
                    null,
                    "QRコードが正しくありません。",
                    this::onInvalidCodeDismissed
            );
            return;
        }

        Uri callbackUri = Uri.parse(callback);
        String shopCode = callbackUri.getQueryParameter("shop_id");

        if (shopCode == null || shopCode.isEmpty()) {
            showAlertWithListener(
                    null,
                    "店舗コードを取得できませんでした。",
                    this::onShopCodeMissingDismissed
            );
            return;
        }

        // The code is returned on the original launching intent under the key shopCode; processing
        // is not reset because the screen finishes.
        resultIntent.putExtra("shopCode", shopCode);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(AttrIds.stay, AttrIds.slide_down);
    }

    // === Dialog listener 群 ===

    private void onNullCodeDismissed(android.content.DialogInterface d, int w) {
        // Each error dialog's dismissal re-enables scanning so the user can aim at another code.
        processing = false;
    }

    private void onInvalidCodeDismissed(android.content.DialogInterface d, int w) {
        processing = false;
    }

    private void onShopCodeMissingDismissed(android.content.DialogInterface d, int w) {
        processing = false;
    }

    // === 終了処理 ===

    private void cancelAndFinish() {
        // Cancel hands back the launching intent with RESULT_CANCELED; with no intent it returns
        // early and the screen stays open.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(AttrIds.stay, AttrIds.slide_down);
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    // === ライフサイクル ===

    @Override
    protected void onResume() {
        super.onResume();
        if (barcodeView != null){
            // The camera preview runs only between resume and pause, and never before the scanner
            // has been started.
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (barcodeView != null){
            barcodeView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (barcodeView != null){
            barcodeView.pause();
        }
    }
}
