/*
 * Runs a camera screen that decodes EAN-13 barcodes and returns the first non-empty decoded text
 * to the caller in the "code" extra with RESULT_OK. Cancel, back, or a refused permission finish
 * with RESULT_CANCELED instead. onCreate records a screen view chosen by the "lunch_from" extra,
 * wires the cancel button, registers the settings launcher, then calls requestCameraPermission.
 * That method either starts scanning, asks the system for the permission, or shows a dialog
 * leading to the app's settings page; coming back from settings runs the check again. barcodeView
 * stays null until scanning starts, so the lifecycle hooks check it first.
 */
package com.dranolix.app.msrc;

import app.common.AppUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import app.config.AttrIds;
import app.config.ResourceIds;
import app.config.LayoutRes;
import app.config.StringRes;
import app.config.SingleItemLists;

public class BarcodeReaderActivity extends BaseActivity {
  /**
   * Matched in onRequestPermissionsResult, where it is unboxed for the int comparison.
   */
  private static final Integer cameraPermissionRequestCode = 1;

  /**
   * Sent by the caller in the "lunch_from" extra and used only to choose the tracked screen name;
   * a missing or unknown value skips tracking.
   */
  public enum EntryPoint {
    SEARCH,
    MYPAGE,
  }

  private ActivityResultLauncher<Intent> settingsLauncher;
  private DecoratedBarcodeView barcodeView;

  /**
   * 0 is PackageManager.PERMISSION_GRANTED, so this branch runs while the camera permission is
   * missing. When the system says a rationale is due, the settings dialog is shown instead of the
   * system prompt.
   */
  private void requestCameraPermission() {
    if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
        showPermissionDeniedDialog();
      } else {
        ActivityCompat.requestPermissions(this, new String[] {"android.permission.CAMERA"}, cameraPermissionRequestCode);
      }
      return;
    }
    startScanning();
  }

  private void onCancelClicked(View view) {
    cancelAndFinish();
  }

  /**
   * Runs when the settings screen returns. The result is ignored and the permission is checked
   * again, so granting it there starts scanning, and leaving it off shows the dialog again.
   */
  private void onPermissionResult(ActivityResult result) {
    requestCameraPermission();
  }

  /**
   * Continuous decoding calls this for each decode. Null or empty text is ignored so scanning goes
   * on until a usable code arrives.
   */
  private void onBarcodeResult(BarcodeResult result) {
    if (result == null) {
      return;
    }

    String code = result.getText();
    if (code == null || code.isEmpty()) {
      return;
    }

    returnScannedCode(code);
  }

  private void onOpenSettingsClicked(DialogInterface dialog, int which) {
    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
    intent.setData(Uri.parse("package:" + getPackageName()));
    settingsLauncher.launch(intent);
  }

  private void onSettingsDialogCancelled(DialogInterface dialog, int which) {
    cancelAndFinish();
  }

  /**
   * Reuses the launching intent as the result data, so extras the caller sent come back alongside
   * "code". setResult has to come before finish() for the caller to receive it.
   */
  private void returnScannedCode(String code) {
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }

    intent.putExtra("code", code);
    setResult(Activity.RESULT_OK, intent);
    finish();
    overridePendingTransition(AttrIds.CLOSE_ENTER, AttrIds.CLOSE_EXIT);
  }

  /**
   * Limits the decoder to EAN-13, so other symbologies are never reported. decodeContinuous keeps
   * delivering results rather than stopping after the first one.
   */
  private void startScanning() {
    barcodeView = findViewById(ResourceIds.barcodeView);
    barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(SingleItemLists.wrapInList(BarcodeFormat.EAN_13)));
    barcodeView.decodeContinuous(r -> onBarcodeResult(r));
  }

  private void showPermissionDeniedDialog() {
    showCustomConfirmDialog(getString(StringRes.cameraPermissionTitle),
        getString(StringRes.cameraPermissionMessage),
        "ON\u306b\u8a2d\u5b9a\u3059\u308b",
        "\u30ad\u30e3\u30f3\u30bb\u30eb",
        (dialog, which) -> onOpenSettingsClicked(dialog, which),
        (dialog, which) -> onSettingsDialogCancelled(dialog, which));
  }

  private void cancelAndFinish() {
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }

    setResult(Activity.RESULT_CANCELED, intent);
    finish();
    overridePendingTransition(AttrIds.CLOSE_ENTER, AttrIds.CLOSE_EXIT);
  }

  @Override
  public void onBackPressed() {
    cancelAndFinish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.activityBarcodeReader);

    Intent intent = getIntent();
    if (intent == null) {
      return;
    }

    EntryPoint entry_point = (EntryPoint) intent.getSerializableExtra("lunch_from");
    String header_caption = null;
    if (entry_point == EntryPoint.SEARCH) {
      header_caption = "バーコード検索";
    } else if (entry_point == EntryPoint.MYPAGE) {
      header_caption = "コード読み取り";
    }

    if (header_caption != null) {
      AppUtils.getRunwayApp(this).trackScreenView(header_caption, false, this);
    }

    ConstraintLayout action_button = findViewById(ResourceIds.cancelButton);
    action_button.setOnClickListener(v -> onCancelClicked(v));

    // Registered during onCreate, as the Activity Result API requires; onOpenSettingsClicked
    // relies on this field being set.
    settingsLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> onPermissionResult(result));

    requestCameraPermission();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (barcodeView != null) {
      barcodeView.pause();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (barcodeView != null) {
      barcodeView.pause();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Any other outcome, such as a denial or an empty grantResults array, cancels the screen.
    if (requestCode == cameraPermissionRequestCode && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      startScanning();
      return;
    }

    cancelAndFinish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (barcodeView != null) {
      barcodeView.resume();
    }
  }
}
