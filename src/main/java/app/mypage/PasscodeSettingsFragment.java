/*
 * Builds the passcode settings screen from stored preferences. The lock counts as on only when the
 * lock flag is set and a non-empty code is saved. That state sets the passcode switch and decides
 * whether the change-code and fingerprint rows appear. Turning the switch on opens code entry;
 * turning it off clears the flag and the code at once.
 */
package app.mypage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import app.common.BiometricHelper;
import app.config.AppPrefs;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.StringRes;
import app.fragment2.BaseApiFragment;
import app.fragment2.BaseFragment;

import com.dranolix.app.msrc.widget.TabIndicator;

public class PasscodeSettingsFragment extends BaseApiFragment {

    public static PasscodeSettingsFragment newInstance() {
        return new PasscodeSettingsFragment();
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.NO_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        openUrl("パスコード");
        View view = layoutInflater.inflate(LayoutRes.passcodeSettings, viewGroup, false);
        TabIndicator tabIndicator = (TabIndicator) findActivityView(IdRes.tabIndicator);
        tabIndicator.setVisibility(View.INVISIBLE);
        listener.setPageTitle(getPageType(), getString(StringRes.passcodeSettingsTitle));

        // Both parts are needed: a set flag with an empty saved code still shows the lock as off.
        boolean enabled = AppPrefs.isPassCodeLockEnabled()
                &&
                !AppPrefs.getPassCode().isEmpty();
        final SwitchCompat passcode = view.findViewById(IdRes.passcodeSwitch);
        final LinearLayout changePasscode = view.findViewById(IdRes.changePasscodeLayout);
        final LinearLayout fingerprint = view.findViewById(IdRes.fingerprintLayout);

        // setChecked runs before the listener is attached, so setting the initial state neither
        // opens code entry nor clears the code.
        passcode.setChecked(enabled);
        passcode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Switching on changes no preference here; it only opens the code entry.
            if (isChecked) {
                listener.openCodeEntry();
                return;
            }

            AppPrefs.setPassCodeLockEnabled(false);
            // Switching off leaves the fingerprint preference as it is; only its row is hidden.
            AppPrefs.savePassCode("");
            changePasscode.setVisibility(View.GONE);
            fingerprint.setVisibility(View.GONE);
        });

        // The rows are shown only while this view is created, so switching on does not reveal them
        // on this view.
        if (enabled) {
            changePasscode.setVisibility(View.VISIBLE);
            changePasscode.setOnClickListener(view1 -> listener.openCodeEntry());

            Context context = getContext();
            // Fingerprint settings appear only when a context exists and BiometricHelper reports
            // biometrics available.
            if (context != null && BiometricHelper.isBiometricAvailable(context)) {
                fingerprint.setVisibility(View.VISIBLE);

                SwitchCompat switchFingerScanner = view.findViewById(IdRes.fingerprintSwitch);
                switchFingerScanner.setChecked(AppPrefs.isFingerprintLockEnabled());
                switchFingerScanner.setOnCheckedChangeListener((buttonView, isChecked) -> AppPrefs.setFingerprintLockEnabled(isChecked));
            }
        }
        return view;
    }
}
