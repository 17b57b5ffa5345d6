package app.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class MyPageFragmentTest {

    @Before
    public void resetServers() {
        StubServers.reset();
    }

    /** Logs the seed member hanako in from the home screen and opens the my-page tab. */
    public static View openMyPage(MainActivity main) {
        View root = main.getWindow().getDecorView();
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        root.findViewById(R.id.tab_my_page).performClick();
        RunningApp.waitFor("the member greeting", () -> RunningApp.find(root, "山田 花子さん、こんにちは") != null);
        RunningApp.settle(root);
        return root;
    }

    /** The my-page tab shows the member data of the mypage key, the point tabs, notices and recommendations. */
    @Test
    public void myPageShowsMemberPointsCouponsNoticesAndRecommendations() {
        View root = openMyPage(RunningApp.startAtHome());
        List<String> texts = RunningApp.visibleTexts(root);
        // member_stage's rank text under the greeting; the coupon tab lists the first two unused coupons
        assertTrue(texts.toString(), texts.contains("ゴールド会員 VIPまであと12,000円"));
        assertTrue(texts.toString(), texts.contains("店舗限定500円OFF") && texts.contains("バースデー10%OFF"));
        assertFalse(texts.toString(), texts.contains("秋の店舗クーポン"));
        RunningApp.waitFor("the news notices", () -> RunningApp.find(root, "アプリをリニューアルしました。") != null);
        // the item tab of the notices holds the members-only re-arrival notice
        root.findViewById(R.id.ITEM_TAB).performClick();
        RunningApp.waitFor("the item notices", () -> RunningApp.find(root, "お気に入りの商品が再入荷しました。") != null);

        root.findViewById(R.id.pointLimitedTab).performClick();
        RunningApp.waitFor("the limited points", () -> RunningApp.find(root, "300 ポイント") != null);
        assertTrue(RunningApp.visibleTexts(root).contains("2024年12月31日まで使える"));
        root.findViewById(R.id.pointPassportTab).performClick();
        RunningApp.waitFor("the passport points", () -> RunningApp.find(root, "1,200 ポイント") != null);

        // the carousels load after the list first comes to rest
        RecyclerView list = root.findViewById(R.id.myPageList);
        list.smoothScrollBy(0, 300);
        RunningApp.waitFor("the recommended products", () -> RunningApp.find(root, "テーパードパンツ") != null);
        RunningApp.waitFor("the recommended staff", () -> RunningApp.find(root, "Aoi") != null);

        // a recommended product is reported to the recommendation service and opens its detail
        RunningApp.click(root, "テーパードパンツ");
        RunningApp.waitFor("the product detail", () -> RunningApp.find(root, "山田 花子さん、こんにちは") == null);
        RunningApp.settle(root);
        assertTrue(StubServers.data().recommendClicks().toString(),
                StubServers.data().recommendClicks().get(0).matches("ap611 \\S+ M0300000003"));
        assertTrue(RunningApp.visibleTexts(root).contains("テーパードパンツ"));

        // the settings link of the menu opens the member settings list
        root.findViewById(R.id.tab_my_page).performClick();
        RunningApp.waitFor("my page", () -> RunningApp.find(root, "山田 花子さん、こんにちは") != null);
        RunningApp.settle(root);
        root.findViewById(R.id.menuMessageButton).performClick();
        RunningApp.waitFor("the settings list", () -> RunningApp.find(root, "会員情報") != null);
    }

    /** A guest sees the guest greeting and no point row; member actions ask to log in first. */
    @Test
    public void guestIsAskedToLogInForMemberActions() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        root.findViewById(R.id.tab_my_page).performClick();
        RunningApp.click(root, "ゲストさん、こんにちは（ログインはこちら）");
        RunningApp.waitFor("the login question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(RunningApp.visibleTexts(dialog).contains("ログインしてください"));
        assertEquals(null, root.findViewById(R.id.pointLimitedTab));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.waitFor("the login screen", () -> root.findViewById(R.id.emailField) != null && root.findViewById(R.id.emailField).isShown());
    }
}
