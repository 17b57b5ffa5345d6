/*
 * Drives the running app under Robolectric against stub servers to check the notice screens: the
 * tabbed notice list, the notice detail opened by id, and a member's push-request list with its
 * delete confirmation. Each test starts at the home screen. It then reads results two ways: from
 * the texts visible in the decor view, and from the stub server's stored lists for the user id
 * kept in AppPrefs. SettingsTest reuses the row helper to find a row's switch. The reset before
 * each test keeps read marks and deleted requests from one test out of the next.
 */
package app.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppPrefs;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.widget.NoticeTabLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** The notice list and its tabs, the notice detail, mark read, the badge, the push-request list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class NoticesTest {

    /**
     * Stub data is reset before each test, so the read notices, the badge count and the push
     * requests start from the stub's initial state every time.
     */
    @Before
    public void resetServers() {
        RunningApp.servers();
        StubServers.reset();
    }

    /** The row (list child) that shows the text. */
    static View row(View root, String text) {
        // Walks up from the view showing the text to the child whose parent is a RecyclerView or
        // AdapterView, so callers get the whole row and can click it or find its buttons and
        // switches by id. The text must sit inside such a list, since the loop only stops at a
        // list parent.
        View view = RunningApp.find(root, text);
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * A hidden badge returns "" so a cleared count and a hidden view compare the same. A view with
     * this id must exist in root.
     */
    static String badge(View root) {
        TextView badge = root.findViewById(R.id.badge);
        return badge.isShown() ? badge.getText().toString() : "";
    }

    static List<String> readOnServer() {
        // Copies the server's read-notice ids for the current user into a new list, so
        // assertEquals compares both contents and order. The stored user id must parse as an int.
        return new java.util.ArrayList<>(StubServers.data().readNotices(Integer.parseInt(AppPrefs.getAppUserId())));
    }

    @Test
    public void noticeListMarksEachTabReadOnFirstVisitAndOpensTheDetail() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        // Two notices count as unread for this user before any screen is visited.
        assertEquals("2", badge(root));

        // my page's notice tab
        main.openNoticeList(NoticeTabLayout.TabType.NEWS);
        RunningApp.waitFor("the news tab", () -> RunningApp.find(root, "春のセールを開催中です。") != null);
        RunningApp.settle(root);
        List<String> texts = RunningApp.visibleTexts(root);
        assertTrue(texts.toString(), texts.contains("アプリをリニューアルしました。"));
        // the scheduled notice (2099) is not out yet
        assertFalse(texts.toString(), texts.contains("夏のセールを予告します。"));
        // Visiting the news tab alone marks both released notices read on the server, N0001 then
        // N0002, and the badge drops from "2" to blank. No notice has been opened at this point.
        assertEquals(Arrays.asList("N0001", "N0002"), readOnServer());
        assertEquals("", badge(root));

        // the members-only rearrival notice is not this guest's
        RunningApp.click(root, "アイテム");
        RunningApp.settle(root);
        // The item tab shows the empty-list text for this guest.
        assertTrue(RunningApp.visibleTexts(root).contains("お知らせはありません"));
        // Switches back to the news tab so the notice row clicked next is on screen.
        RunningApp.click(root, "ニュース");
        RunningApp.settle(root);

        // The click goes to the list row found by row, not to the TextView inside it, so the row's
        // own click handler opens the detail.
        row(root, "アプリをリニューアルしました。").performClick();
        RunningApp.waitFor("the notice detail", () -> RunningApp.find(root, "お知らせ詳細") != null);
        texts = RunningApp.visibleTexts(root);
        // The detail shows the notice's date with its text. The other notice's text is no longer
        // among the visible texts.
        assertTrue(texts.toString(), texts.contains("2024/03/01 12:00") && texts.contains("アプリをリニューアルしました。"));
        assertFalse(texts.toString(), texts.contains("春のセールを開催中です。"));
    }

    @Test
    public void noticeDetailMarksItsNoticeReadAndAnUnknownIdIsRefused() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();

        // a notice row of my page or of a push open
        main.openNotice("N0002");
        RunningApp.waitFor("the notice detail", () -> RunningApp.find(root, "春のセールを開催中です。") != null);
        // The detail can appear before the read mark reaches the server, so the server is waited
        // on separately.
        RunningApp.waitFor("the mark read", () -> readOnServer().contains("N0002"));
        RunningApp.settle(root);
        // Opening one notice by id marks only that notice read. Here the list holds N0002 alone,
        // unlike the tab visit that marked both.
        assertEquals(Arrays.asList("N0002"), readOnServer());
        assertTrue(RunningApp.visibleTexts(root).contains("2024/03/15 12:00"));
        // Of the two notices unread at start, N0002 is now read, so the badge should settle at 1.
        RunningApp.waitFor("the badge to count the one unread notice", () -> "1".equals(badge(root)));

        // its button lists the products the notice is about
        RunningApp.click(root, "商品一覧へ");
        RunningApp.waitFor("the products", () -> RunningApp.find(root, "リネンブレンドシャツ") != null);
        RunningApp.settle(root);
        // The product list holds the notice's products only: one product is present and another
        // product is absent.
        assertTrue(RunningApp.find(root, "ニットワンピース") != null && RunningApp.find(root, "プリーツスカート") == null);
        // The first back leaves the product list. The second, below, leaves the detail, so the
        // home screen is showing before the unknown id is tried.
        main.navigateBack();
        RunningApp.settle(root);

        // an id the store does not hold opens nothing
        main.navigateBack();
        RunningApp.settle(root);
        main.openNotice("N9999");
        RunningApp.settle(root);
        // N9999 is not in the stub store, so no detail title appears and the home screen's RANKING
        // text stays.
        assertTrue(RunningApp.find(root, "お知らせ詳細") == null && RunningApp.find(root, "RANKING") != null);
    }

    @Test
    public void pushRequestListShowsEachTypeAndDeletesAfterConfirmation() throws Exception {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        // The push requests live in per-user server data, so a member logs in before the list is
        // opened.
        RunningApp.login(main, "taro@example.com", "taro-pass-2");

        // push settings, item tab, its link to the sale-start alerts
        main.openPushSettings();
        RunningApp.click(root, "アイテム");
        RunningApp.click(root, "販売開始の通知設定");
        // This list shows the sale-start requests only: it has two of the member's ids and not the
        // M02… id, which is of another type.
        RunningApp.waitFor("the sale-start alerts", () -> RunningApp.find(root, "M0300000003091") != null);
        List<String> texts = RunningApp.visibleTexts(root);
        assertTrue(texts.toString(), texts.contains("お知らせ通知設定(販売開始)") && texts.contains("dazzlin (2024-03-20-)")
                && texts.contains("M0100000004630F") && !texts.contains("M0200000005090S"));

        // "いいえ" keeps it, "はい" deletes it on the server and from the list
        row(root, "M0300000003091").findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The row is looked up again after "いいえ"; had the negative answer deleted it, row would
        // find no text here.
        row(root, "M0300000003091").findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RunningApp.waitFor("the row to go", () -> RunningApp.find(root, "M0300000003091") == null);
        // After one delete, two push requests remain on the server for this user, and none of them
        // is the deleted id.
        List<String> left = StubServers.data().userListValues(Integer.parseInt(AppPrefs.getAppUserId()), "push_requests");
        assertEquals(2, left.size());
        assertFalse(left.toString().contains("M0300000003091"));
        assertTrue(RunningApp.visibleTexts(root).contains("M0100000004630F"));
    }
}
