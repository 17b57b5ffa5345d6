/*
 * Tests the barcode reader started from the search tab, under Robolectric, where started
 * activities are only recorded. openReader clicks the barcode button and picks out the reader's
 * intent with startedForResult. Each test then builds BarcodeReaderActivity itself from that
 * intent. One test grants the camera, feeds a decode to the reader's callback and passes the
 * reader's result back to MainActivity by hand. The other sets the permission rationale flag and
 * follows the dialog to the app's settings screen.
 */
package com.dranolix.app.msrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class BarcodeSearchTest {

    @Before
    public void reset() {
        // Runs before each test, so the product lookup reads the stub servers after a
        // StubServers.reset.
        StubServers.reset();
    }

    /** The barcode button of the search tab starts the reader; the intent the app sends it. */
    private static Intent openReader(MainActivity main) {
        View root = main.getWindow().getDecorView();
        root.findViewById(R.id.tab_search).performClick();
        RunningApp.waitFor("the search form", () -> root.findViewById(R.id.barcodeButton) != null
                && root.findViewById(R.id.barcodeButton).isShown());
        RunningApp.settle(root);
        root.findViewById(R.id.barcodeButton).performClick();
        // The reader is matched by class name; the returned intent is what each test builds the
        // reader from.
        return startedForResult(main, BarcodeReaderActivity.class.getName());
    }

    /** The next intent started for a result (skipping earlier ones) whose class or action is that. */
    private static Intent startedForResult(Activity activity, String classOrAction) {
        while (true) {
            // Each call takes the next recorded intent, so intents that do not match are dropped
            // for good.
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            if (classOrAction.equals(intent.getAction())
                    || intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
    }

    /** An EAN-13 read by the camera (through the decode callback) opens that JAN code's product. */
    @Test
    public void scannedJanCodeOpensTheProduct() throws Exception {
        MainActivity main = RunningApp.startAtHome();
        Intent request = openReader(main);
        // The camera is granted before the reader is built, so no permission dialog comes up,
        // unlike the test below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeReaderActivity reader = Robolectric.buildActivity(BarcodeReaderActivity.class, request).setup().get();
        BarcodeView camera = ((DecoratedBarcodeView) reader.findViewById(R.id.barcodeView)).getBarcodeView();
        // The library keeps the decode callback in a private field of BarcodeView; reading it by
        // reflection lets the test hand over a result the way the camera decoder would.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        // seed.json: 4900000000055 is リネンブレンドシャツ, navy M
        ((BarcodeCallback) callback.get(camera)).barcodeResult(
                new BarcodeResult(new Result("4900000000055", null, null, BarcodeFormat.EAN_13), null));

        // The reader finishes with RESULT_OK and puts the scanned digits in the "code" extra.
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("4900000000055", shadowOf(reader).getResultIntent().getStringExtra("code"));
        // Robolectric does not route results between activities built on their own, so the
        // reader's result intent is delivered to MainActivity by hand.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        View root = main.getWindow().getDecorView();
        RunningApp.waitFor("the product detail", () -> RunningApp.find(root, "リネンブレンドシャツ") != null
                && RunningApp.find(root, "ネイビー") != null);
        assertTrue(RunningApp.visibleTexts(root).toString(), RunningApp.visibleTexts(root).contains("ネイビー"));
    }

    /** With the camera refused before, the reader offers the app's settings screen. */
    @Test
    public void refusedCameraOffersTheSettings() {
        MainActivity main = RunningApp.startAtHome();
        Intent request = openReader(main);
        Application app = RuntimeEnvironment.getApplication();
        // A true rationale flag stands for a camera permission that was refused before, which
        // makes the reader show its dialog when it starts.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        BarcodeReaderActivity reader = Robolectric.buildActivity(BarcodeReaderActivity.class, request).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RunningApp.idle(100);
        // The positive button starts the settings screen by action, not by class, so the intent is
        // matched on its action.
        Intent settings = startedForResult(reader, "android.settings.APPLICATION_DETAILS_SETTINGS");
        // The data URI names this app's package, so the settings screen opens on its details.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
