/*
 * End-to-end Robolectric test of the member's shop coupons, from my page's coupon list through the
 * coupon detail to the barcode screen and back. It first tries a coupon outside its validity,
 * which must raise a refusal dialog and start no activity. It then uses a valid shop coupon: the
 * started intent is captured, its activity is built by hand, and after the confirmation the
 * activity finishes with RESULT_OK. That result is passed back to the main activity, and the test
 * waits for my page to reload without the used coupon. waitForDialog lets each step tell a new
 * dialog from one that was already showing.
 */
package app.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.UseShopCouponActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class CouponListFragmentTest {

    @Before
    public void resetServers() {
        // Reset before the test, so the used-coupon record checked below starts from the stub's
        // reset data.
        StubServers.reset();
    }

    /**
     * Waits for a showing dialog that differs from previous; passing null accepts any showing
     * dialog, and passing the dialog seen before a click skips that earlier one.
     */
    private static Dialog waitForDialog(Dialog previous) {
        RunningApp.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * My page's coupon link lists every coupon; a shop coupon's detail asks can_use_shop_coupon
     * (a coupon out of its validity is refused with the server's message), then shows the
     * barcodes, and after confirmation use_shop_coupon marks it used: my page no longer lists it.
     */
    @Test
    public void shopCouponIsCheckedShownAndMarkedUsed() {
        MainActivity main = RunningApp.startAtHome();
        // Logs the seed member in and opens my page.
        View root = MyPageFragmentTest.openMyPage(main);
        RunningApp.click(root, "利用できるクーポン");
        RunningApp.waitFor("the coupon list", () -> RunningApp.find(root, "秋の店舗クーポン") != null);
        assertTrue(RunningApp.visibleTexts(root).contains("春の1,000円OFFクーポン"));

        RunningApp.click(root, "秋の店舗クーポン");
        RunningApp.click(root, "使う");
        // The first coupon is out of its validity, so the server's refusal comes back as a dialog.
        Dialog refusal = waitForDialog(null);
        assertTrue(RunningApp.visibleTexts(refusal.getWindow().getDecorView()).contains("このクーポンは有効期間外です。"));
        refusal.dismiss();
        // A refused coupon must not open the barcode screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        RunningApp.settle(root);
        // The refused coupon's detail is left through the menu button before the valid shop coupon
        // is picked.
        main.getMenuButton().performClick();
        RunningApp.click(root, "店舗限定500円OFF");
        RunningApp.waitFor("the coupon detail", () -> RunningApp.find(root, "店頭で5,000円以上のお買い物に使える500円OFFクーポン") != null);
        RunningApp.click(root, "使う");
        // peek leaves the intent in place; the next line then takes it.
        RunningApp.waitFor("the barcode screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UseShopCouponActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric does not launch started activities, so the barcode screen is built from the
        // captured intent and taken through setup.
        ActivityController<UseShopCouponActivity> controller = Robolectric.buildActivity(UseShopCouponActivity.class, intent).setup();
        View screen = controller.get().getWindow().getDecorView();
        RunningApp.idle(500);
        assertTrue(RunningApp.visibleTexts(screen).toString(), RunningApp.visibleTexts(screen).contains("8000 0000 0000 0001"));
        assertTrue(RunningApp.visibleTexts(screen).contains("2900000001010"));
        // Records the current dialog so that waitForDialog returns only the confirmation opened by
        // the next click.
        Dialog shown = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.couponDetailSecondaryButton).performClick();
        Dialog confirm = waitForDialog(shown);
        assertTrue(RunningApp.visibleTexts(confirm.getWindow().getDecorView()).contains("店鋪クーポンを使用済みにしますか？"));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Using the coupon finishes the barcode activity.
        RunningApp.waitFor("the coupon to be used", () -> controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        // The stub stores the used coupon ids for the member as a JSON array, here holding only
        // 101.
        assertEquals("[\"101\"]", StubServers.data().memberValue("hanako@example.com", "used_shop_coupons"));

        // the detail closes on the result; back on my page the used coupon is gone
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(controller.get()).getResultIntent());
        // Delivering the result brings the coupon list back.
        RunningApp.waitFor("the coupon list again", () -> RunningApp.find(root, "秋の店舗クーポン") != null);
        RunningApp.settle(root);
        main.getMenuButton().performClick();
        RunningApp.waitFor("my page", () -> RunningApp.find(root, "山田 花子さん、こんにちは") != null);
        // My page reloads its coupons after the greeting shows, so the used coupon's absence is
        // awaited rather than asserted at once.
        RunningApp.waitFor("the reload", () -> RunningApp.find(root, "店舗限定500円OFF") == null);
        assertFalse(RunningApp.visibleTexts(root).contains("店舗限定500円OFF"));
        // The other unused coupon is still listed, so the list did not simply come back empty.
        assertTrue(RunningApp.visibleTexts(root).contains("バースデー10%OFF"));
    }
}
