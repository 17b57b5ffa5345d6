/*
 * Registration-complete page: it greets the user by the "Name" argument and logs in with the
 * credentials that ConfirmMemberFragment saved in AppPrefs. The login button reads both values. If
 * either is missing, it shows the connection error dialog. Otherwise it disables the button, shows
 * a spinner and calls login with goToMainScreen for success and onLoginFailed for failure.
 * Confirming the error dialog logs the user out.
 */
package app.registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.AppPrefs;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.fragment2.BaseFragment;
import app.login.LoginBaseFragment;

import com.dranolix.app.msrc.MainActivity;

public class LoginCheckFragment extends LoginBaseFragment {

    private String userName;

    public static LoginCheckFragment newInstance() {
        return new LoginCheckFragment();
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.NO_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String tag = "\u65b0\u898f\u4f1a\u54e1\u767b\u9332(\u4f1a\u54e1\u767b\u9332\u5b8c\u4e86)";
        openUrl(tag);
        // getArguments must be non-null here; a missing "Name" yields null, which String.format
        // prints as "null".
        this.userName = getArguments().getString("Name");
        this.listener.setPageTitle(getPageType(), getString(StringRes.title_registration_complete));
        View view = inflater.inflate(LayoutRes.fragment_registration_complete, container, false);
        TextView textView = view.findViewById(ResourceIds.text_registration_complete);
        textView.setText(String.format(getString(StringRes.format_registration_complete), this.userName));
        Button button = view.findViewById(ResourceIds.button_login);
        button.setOnClickListener(v -> this.onLoginClick(button, v));
        return view;
    }

    private void onLoginClick(Button button, View v) {
        String loginId = AppPrefs.getLoginId();
        String password = AppPrefs.getPassword();
        // Missing stored credentials are reported with the same connection error dialog as a
        // failed login.
        if(loginId == null || password == null) {
            showConnectionError();
            return;
        }
        button.setEnabled(false);
        showSpinner();
        login(loginId, password, this::goToMainScreen, this::onLoginFailed);
    }

    private void goToMainScreen() {
        hideSpinner();
        FragmentActivity activity = getActivity();
        // instanceof is false for null too, so nothing happens when the fragment is detached or
        // hosted by another activity.
        if(!(activity instanceof MainActivity)) { return; }
        MainActivity mainActivity = (MainActivity) activity;
        // Every back stack is cleared before showing the top page.
        mainActivity.clearAllStacks();
        mainActivity.showTop();
    }

    private void onLoginFailed() {
        hideSpinner();
        this.showConnectionError();
    }

    private void showConnectionError() {
       String body = "\u7533\u3057\u8a33\u3054\u3056\u3044\u307e\u305b\u3093\u3002\u63a5\u7d9a\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u63a5\u7d9a\u3092\u3054\u78ba\u8a8d\u306e\u3046\u3048\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002";
       String title = "\u63a5\u7d9a\u30a8\u30e9\u30fc";
       // The dialog's confirm action goes to onErrorDialogOk, which logs out.
       this.createConfirmDialog(title, body, (dialog, which) -> {
           this.onErrorDialogOk(dialog, which);
       });
    }

    private void onErrorDialogOk(DialogInterface dialog, int which) {
        logout();
    }

}
