/*
 * Drives the settings screens of the running app and checks where each change lands, either in the
 * stub server's per-user lists or in what the notice list shows. Push switches save at once into
 * the "notices_off" list. Favourite-brand notice toggles reach "favorite_brands" only when the
 * save button is pressed. A preview date and time, with preview mode on, lets the notice list show
 * a notice scheduled later. Rows are found by title through NoticesTest.row, then the switch
 * inside them by id.
 */
package app.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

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

/** Push settings, favourite-brand notice settings, preview mode and preview time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class SettingsTest {

    /**
     * Stub data is reset before each test, so saved switch states and brand settings start from
     * the stub's initial values.
     */
    @Before
    public void resetServers() {
        RunningApp.servers();
        StubServers.reset();
    }

    static List<String> onServer(String list) {
        // Reads a named per-user list from the stub data for the user id in AppPrefs. Called
        // inside waitFor lambdas, it is read again on each poll, so the conditions see later
        // saves.
        return StubServers.data().userListValues(Integer.parseInt(AppPrefs.getAppUserId()), list);
    }

    static CompoundButton switchOf(View root, String title, int switchId) {
        // The switch id differs by screen: settingSwitch on push settings, switchButton on the
        // account settings preview row.
        return NoticesTest.row(root, title).findViewById(switchId);
    }

    @Test
    public void pushSettingSwitchesAreSavedOnTheServer() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();

        main.openPushSettings();
        RunningApp.waitFor("the switches", () -> RunningApp.find(root, "セール") != null);
        // Switches start on; a key is added to "notices_off" when its switch is turned off.
        assertTrue(switchOf(root, "お知らせ", R.id.settingSwitch).isChecked());
        switchOf(root, "セール", R.id.settingSwitch).performClick();
        // Turning the sale switch off stores the key "sale" on the server without any save button.
        RunningApp.waitFor("the setting saved", () -> onServer("notices_off").contains("sale"));
        RunningApp.click(root, "スタッフ");
        RunningApp.settle(root);
        switchOf(root, "コーディネート更新", R.id.settingSwitch).performClick();
        // Waits on the list size, not its content, so the second save has certainly arrived. The
        // order asserted next follows the click order.
        RunningApp.waitFor("the setting saved", () -> onServer("notices_off").size() == 2);
        assertEquals(Arrays.asList("sale", "update_coordinate"), onServer("notices_off"));

        // shown again from the server
        main.navigateBack();
        // Reopening the screen reads the states back from the server: sale stays off and the
        // untouched switch stays on.
        RunningApp.settle(root);
        main.openPushSettings();
        RunningApp.waitFor("the switches", () -> RunningApp.find(root, "セール") != null);
        assertFalse(switchOf(root, "セール", R.id.settingSwitch).isChecked());
        assertTrue(switchOf(root, "お知らせ", R.id.settingSwitch).isChecked());
    }

    @Test
    public void favouriteBrandNoticeIsSavedOnlyWithTheSaveButton() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        // The favourite brands are per-member server data, so a member logs in first.
        RunningApp.login(main, "taro@example.com", "taro-pass-2");

        // my page's favourite-brand notice row
        main.showNotificationSettings(true, false);
        RunningApp.waitFor("the brand rows", () -> RunningApp.find(root, "保存する") != null);
        CompoundButton toggle = (CompoundButton) root.findViewById(R.id.toggleSwitch);
        // The brand's notice toggle starts on, matching "notice":1 on the server.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        RunningApp.idle(1000);
        // A second after the toggle, the server still holds "notice":1, so the toggle alone saves
        // nothing.
        assertTrue(onServer("favorite_brands").toString(), onServer("favorite_brands").get(0).contains("\"notice\":1"));
        RunningApp.click(root, "保存する");
        // Pressing save writes "notice":0. The brand code MK020 stays in the same entry.
        RunningApp.waitFor("the brands saved", () -> onServer("favorite_brands").get(0).contains("\"notice\":0"));
        assertTrue(onServer("favorite_brands").get(0).contains("MK020"));
    }

    @Test
    public void previewTimeShowsScheduledNoticesWhilePreviewModeIsOn() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RunningApp.login(main, "taro@example.com", "taro-pass-2");

        main.showAccountSettings();
        RunningApp.waitFor("the preview rows", () -> RunningApp.find(root, "プレビュー日時") != null);
        View dateRow = NoticesTest.row(root, "プレビュー日時");
        dateRow.findViewById(R.id.dateText).performClick();
        RunningApp.idle(500);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2099, 6, 2) is July 2, shown as "2099-07-02" at
        // the check below.
        datePicker.updateDate(2099, 6, 2);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.idle(500);
        NoticesTest.row(root, "プレビュー日時").findViewById(R.id.timeText).performClick();
        RunningApp.idle(500);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9 and 30 are shown as "09:30" in the time field.
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.idle(500);
        List<String> texts = RunningApp.visibleTexts(root);
        assertTrue(texts.toString(), texts.contains("2099-07-02") && texts.contains("09:30"));

        // the notice sent 2099-07-01 10:00 is out at the preview time
        main.openNoticeList(NoticeTabLayout.TabType.NEWS);
        // The notice is sent 2099-07-01 10:00, which is before the preview time 2099-07-02 09:30,
        // so it appears in the list.
        RunningApp.waitFor("the scheduled notice", () -> RunningApp.find(root, "夏のセールを予告します。") != null);

        // with preview mode off the server sends only what is out now (the list closes with its
        // toolbar button)
        RunningApp.settle(root);
        main.getMenuButton().performClick();
        RunningApp.settle(root);
        // This click turns preview mode off. The list is then reopened and must show a released
        // notice but not the scheduled one.
        switchOf(root, "プレビューモード", R.id.switchButton).performClick();
        main.openNoticeList(NoticeTabLayout.TabType.NEWS);
        RunningApp.waitFor("the notice list", () -> RunningApp.find(root, "アプリをリニューアルしました。") != null);
        assertTrue(RunningApp.find(root, "夏のセールを予告します。") == null);
    }
}
