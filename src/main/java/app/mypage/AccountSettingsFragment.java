package app.mypage;

import mypage2.MypageAdapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.dialog.DatePickerFragment;
import app.cart.dialog.TimePickerFragment;
import app.config.ApiEndpoints;
import app.config.AppPrefs;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.fragment2.BaseApiFragment;
import app.fragment2.BaseFragment;
import app.fragment2.NoticeStore;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.SplashActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * アカウント設定ページ
 */
public class AccountSettingsFragment extends BaseApiFragment implements
        MypageAdapter.MypageListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private MypageAdapter adapter;

    // ========== Factory ==========

    public static AccountSettingsFragment newInstance() {
        return new AccountSettingsFragment();
    }

    // ========== Preview date/time ==========

    private Date getSelectedDate() {
        // The stored preview datetime, or the current time when none is stored.
        Date previewDatetime = AppPrefs.getPreviewDatetime();
        return previewDatetime != null ? previewDatetime : new Date();
    }

    // ========== MypageListener ==========

    @Override
    public void onContactClick() {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showResign();
    }

    @Override
    public void onTermsClick() {
        listener.openPasscodeSettings();
        // INVISIBLE keeps the indicator's space. onCreateView makes it visible again.
        findActivityView(ResourceIds.tabIndicator).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLogoutClick() {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showPaymentSettings();
    }

    @Override
    public void onSwitchChanged(boolean behavior) {
        AppPrefs.setPreviewMode(behavior);
        // Every preview change ends by setting NoticeStore's loaded flag.
        notifyAccountChanged();
    }

    @Override
    public void onProfileClick() {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showAccountUpdater();
    }

    @Override
    public void onHelpClick() {
        confirmOpenInBrowser(ApiEndpoints.urlWebStore + "/ap/member/fashionstore/account/alterPassword/entry");
    }

    @Override
    public void onPreviewTimeClick() {
        Date date = getSelectedDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // getChildFragmentManager throws when the fragment is not added, so the picker is skipped
        // in that case.
        if (!isAdded()) return;
        TimePickerFragment.newInstance(calendar).show(getChildFragmentManager(), null);
    }

    private void notifyAccountChanged() {
        NoticeStore.getInstance().setLoaded(true);
    }

    @Override
    public void onPrivacyClick() {
        confirmOpenInBrowser(ApiEndpoints.urlWebStore + "/support/deal.html");
    }

    @Override
    public void onLicenseClick() {
        AccountSettingsFragment fragment = this;
        // Asks for confirmation, then logs out and restarts from SplashActivity.
        createChoiceDialog("ログアウト", "アプリからログアウトします。よろしいですか？",
                (dialog, which) -> fragment.logoutAndRestart(dialog, which),
                (dialog, which) -> ignoreDialog(dialog, which));
    }

    private static void ignoreClick(DialogInterface dialog, int which) {
    }

    /**
     * Assumes the host is a MainActivity. Finishing it after starting SplashActivity removes it
     * from the back stack.
     */
    private void logoutAndRestart(DialogInterface dialog, int which) {
        ((MainActivity) getActivity()).logout();
        startActivity(new Intent(getActivity().getApplication(), SplashActivity.class));
        getActivity().finish();
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {
    }

    @Override
    public void onFeedbackClick() {
        confirmOpenInBrowser(ApiEndpoints.urlWebStore + "/ap/member/sns/list");
    }

    @Override
    public void onSettingsClick() {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showAddressBook();
    }

    @Override
    public void onAboutClick() {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showMailMagazine();
    }

    @Override
    public void onNoticeClick() {
        confirmOpenInBrowser("https://www.fashionstore.example/privacypolicy.html");
    }

    /**
     * Every external link goes through this confirmation; only the positive choice opens the
     * browser.
     */
    private void confirmOpenInBrowser(String url) {
        AccountSettingsFragment fragment = this;
        createChoiceDialog("ブラウザ起動", "Webサイトをブラウザで開きます。よろしいですか？",
                (dialog, which) -> fragment.openInBrowser(url, dialog, which),
                (dialog, which) -> ignoreClick(dialog, which));
    }

    private void openInBrowser(String url, DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        startActivity(intent);
    }

    // ========== DatePicker / TimePicker ==========

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date date = getSelectedDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Replaces only the date and keeps the stored time of day. The month is zero-based in both
        // DatePickerDialog and Calendar, so 0 means January.
        calendar.set(year, month, dayOfMonth);
        AppPrefs.savePreviewDatetime(calendar.getTime());

        // Redraws the rows so the new value shows before the change is announced.
        adapter.updateItems(this);
        notifyAccountChanged();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Date date = getSelectedDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Replaces hour and minute only; the stored date, seconds and milliseconds stay.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        AppPrefs.savePreviewDatetime(calendar.getTime());

        adapter.updateItems(this);
        notifyAccountChanged();
    }

    @Override
    public void onPreviewDateClick() {
        Date date = getSelectedDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (!isAdded()) return;
        DatePickerFragment.newInstance(calendar).show(getChildFragmentManager(), null);
    }

    // ========== Lifecycle ==========

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        String title = getString(StringRes.settingsTitle);
        openUrl(title);
        listener.setPageTitle(getPageType(), title);

        View rootView = inflater.inflate(LayoutRes.fragmentSettings, parent, false);
        findActivityView(ResourceIds.tabIndicator).setVisibility(View.VISIBLE);

        Context context = rootView.getContext();
        RecyclerView recyclerView = rootView.findViewById(ResourceIds.settingsList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new MypageAdapter(context, this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.NO_IMAGE_TYPE;
    }
}
