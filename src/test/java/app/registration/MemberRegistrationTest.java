/*
 * Runs member registration end to end against stub servers. The path goes from the home login
 * banner, through the login screen's help button, to the shop code screen, then either a shop QR
 * scan or manual entry. From there it covers the terms page, the form with its postal code lookup,
 * the confirmation, registration and login. The QR reader runs as its own Robolectric activity:
 * scan builds it from the intent main started, pushes a decoded text into its barcode callback,
 * and returnFrom delivers its result to main. Results are checked in visible texts, dialogs, and
 * the member records the stub server stores.
 */
package app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.config.BrandRegistry;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.QrcodeReaderActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class MemberRegistrationTest {
    /**
     * Set anew in setUp, which leaves each test on the shop code screen.
     */
    private MainActivity main;
    private View root;

    @Before
    public void setUp() {
        StubServers.start();
        StubServers.reset();
        // The camera permission is granted before the app starts; scan relies on the QR button
        // starting the reader activity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = RunningApp.startAtHome();
        root = main.getWindow().getDecorView();
        // the login screen's registration button
        root.findViewById(R.id.login_banner).performClick();
        // A view counts as shown only once it exists and is visible, so waiting on the help button
        // waits for the login screen itself.
        RunningApp.waitFor("the login screen", () -> shown(R.id.helpButton));
        RunningApp.settle(root);
        root.findViewById(R.id.helpButton).performClick();
        RunningApp.waitFor("the shop code screen", () -> shown(R.id.button_scan_qr));
        RunningApp.settle(root);
    }

    /**
     * Returns false for a view not yet in the tree, so waitFor conditions can poll before a screen
     * opens.
     */
    private boolean shown(int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** Opens the QR reader and scans the text through the decode callback that the reader registered. */
    private QrcodeReaderActivity scan(String qrText) throws Exception {
        root.findViewById(R.id.button_scan_qr).performClick();
        // The intent main started for a result. The reader is built from it, so the reader's
        // getIntent carries that request back in returnFrom.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        QrcodeReaderActivity reader = Robolectric.buildActivity(QrcodeReaderActivity.class, started.intent).setup().get();
        BarcodeView view = ((DecoratedBarcodeView) reader.findViewById(R.id.barcode_view)).getBarcodeView();
        // The reader's decode callback is read from BarcodeView's private field. It is then called
        // with a QR_CODE Result that has no raw bytes or points, in place of a camera decode.
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        ((BarcodeCallback) field.get(view)).barcodeResult(new BarcodeResult(new Result(qrText, null, null, BarcodeFormat.QR_CODE), null));
        // Gives the reader time to check the text and set its result or show a dialog.
        RunningApp.idle(500);
        return reader;
    }

    /** Hands the reader's result back to the shop code screen. */
    private void returnFrom(Activity reader) {
        // The reader must have finished itself after the scan or cancel, or there is no result to
        // deliver.
        assertTrue(reader.isFinishing());
        // Passes the reader's request intent, result code and result intent to main, as the system
        // would on return.
        shadowOf(main).receiveResult(reader.getIntent(), shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        RunningApp.settle(root);
    }

    /** Scrolls the terms page to its end; the window reports the scroll as it does on a draw. */
    private void readTerms() {
        View terms = root.findViewById(R.id.agreementWebView);
        // Scrolls 10 px further, then calls dispatchOnScrollChanged by reflection. Scroll
        // listeners on the view tree observer hear of it only on a draw, which the test does not
        // run.
        terms.scrollTo(0, terms.getScrollY() + 10);
        ReflectionHelpers.callInstanceMethod(terms.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    /** Fills the form (the address from the postal code lookup) and submits it. */
    private void fillAndSubmit(String email, String zip) {
        type(R.id.seiInput, "高橋");
        type(R.id.meiInput, "葵");
        type(R.id.seiKanaInput, "タカハシ");
        type(R.id.meiKanaInput, "アオイ");
        root.findViewById(R.id.femaleRadio).performClick();
        type(R.id.birthdayInput, "19950505");
        type(R.id.emailInput, email);
        // Focus goes to the postal code, then moves to the address. After the settle, the lookup
        // has filled the prefecture and city, and the address line is typed after that.
        root.findViewById(R.id.postalCodeInput).requestFocus();
        type(R.id.postalCodeInput, zip);
        root.findViewById(R.id.addressInput).requestFocus();
        RunningApp.settle(root);
        type(R.id.addressInput, "1-2-3");
        type(R.id.phoneInput, "0312345678");
        type(R.id.passwordInput, "aoiPass123");
        type(R.id.passwordConfirmInput, "aoiPass123");
        root.findViewById(R.id.submitButton).performClick();
        RunningApp.waitFor("the confirmation", () -> shown(R.id.button_register));
        RunningApp.settle(root);
    }

    /** Shop QR code, form with the address found by postal code, confirm, register, log in. */
    @Test
    public void registersThroughTheShopQrCodeAndLogsIn() throws Exception {
        // The QR text is the web store URL plus /qr/SH001. SH001 is the shop later stored as the
        // member's activate_shop_id.
        returnFrom(scan(StubServers.settings().get("getUrlWebStore") + "/qr/SH001"));
        RunningApp.waitFor("the form", () -> shown(R.id.seiInput));
        RunningApp.settle(root);
        readTerms();
        fillAndSubmit("aoi@example.com", "1000001");
        List<String> confirm = RunningApp.visibleTexts(root);
        // Postal code 1000001 yields one prefecture and city, shown on the confirmation screen
        // with the e-mail.
        assertTrue(confirm.toString(), confirm.contains("aoi@example.com") && confirm.contains("東京都") && confirm.contains("千代田区千代田"));

        root.findViewById(R.id.button_register).performClick();
        RunningApp.waitFor("the completion", () -> shown(R.id.button_login));
        RunningApp.settle(root);
        assertTrue(RunningApp.visibleTexts(root).contains("高橋 葵さん、会員登録が完了しました。"));
        assertEquals("SH001", StubServers.data().memberValue("aoi@example.com", "activate_shop_id"));
        assertEquals("高橋", StubServers.data().memberValue("aoi@example.com", "family_name"));

        root.findViewById(R.id.button_login).performClick();
        RunningApp.waitFor("the home screen", () -> shown(R.id.top_recycler_view));
        assertTrue(BrandRegistry.getInstance().getReady());
        // After login the brand registry is ready, and its callback id equals the customer code
        // the server gave the new member.
        assertEquals(StubServers.data().memberValue("aoi@example.com", "customer_code"), BrandRegistry.getInstance().getCallback().getId());

        // the new member's my page, at the entry rank
        RunningApp.settle(root);
        root.findViewById(R.id.tab_my_page).performClick();
        RunningApp.waitFor("the member greeting", () -> RunningApp.find(root, "高橋 葵さん、こんにちは") != null);
        // The new member starts at the entry rank, with the amount left to the next rank shown on
        // my page.
        assertTrue(RunningApp.visibleTexts(root).contains("新規入会 シルバー会員 ゴールドまであと30,000円"));
    }

    /**
     * A QR code of an unknown shop is refused; without a QR code the form opens; it is refused
     * before the terms are read and while empty; several addresses for a postal code are offered
     * to pick from; an e-mail that is already a member is refused by the server.
     */
    @Test
    public void refusalsAndAddressChoice() throws Exception {
        QrcodeReaderActivity reader = scan(StubServers.settings().get("getUrlWebStore") + "/qr/SH999");
        // Shop SH999 is unknown, so the reader shows the invalid-QR dialog instead of returning a
        // shop.
        assertTrue(RunningApp.answerDialog().contains("QRコードが正しくありません。"));
        // Cancelling finishes the reader, so returnFrom's finishing check holds and main stays on
        // the shop code screen.
        reader.findViewById(R.id.qrcode_cancel_layout).performClick();
        returnFrom(reader);
        assertTrue(shown(R.id.button_scan_qr));

        root.findViewById(R.id.button_manual_input).performClick();
        RunningApp.waitFor("the form", () -> shown(R.id.seiInput));
        RunningApp.settle(root);
        root.findViewById(R.id.submitButton).performClick();
        // Submitting before the terms are scrolled brings a dialog whose second text asks the user
        // to read the terms to the end.
        assertTrue(RunningApp.answerDialog().get(1).startsWith("利用規約を最後までお読み頂くと"));
        readTerms();
        root.findViewById(R.id.submitButton).performClick();
        // With the terms read, the empty form is refused; the name and password error lines are
        // shown under their fields.
        assertTrue(RunningApp.answerDialog().contains("入力内容に不備があります"));
        assertEquals("氏名を入力してください。", text(R.id.seiError));
        assertTrue(shown(R.id.seiError) && shown(R.id.passwordError));

        root.findViewById(R.id.postalCodeInput).requestFocus();
        type(R.id.postalCodeInput, "5300001");
        root.findViewById(R.id.addressInput).requestFocus();
        RunningApp.settle(root);
        // Postal code 5300001 matches two addresses, so a picker lists both. Item 1 sets the city
        // field to that address.
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, picker.getListView().getCount());
        shadowOf(picker).clickOnItem(1);
        assertEquals("大阪市北区角田町", text(R.id.cityInput));

        // The form is refilled with postal code 1000001, replacing the picked address, and an
        // e-mail already held by a member.
        fillAndSubmit("hanako@example.com", "1000001");
        root.findViewById(R.id.button_register).performClick();
        // The server refuses the existing e-mail at registration, and the confirmation screen with
        // its register button stays.
        RunningApp.waitFor("the refusal", () -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RunningApp.answerDialog().contains("指定したログインID、または、メールアドレスは既に登録済みであるため使用できません。"));
        assertTrue(shown(R.id.button_register));
    }
}
