/*
 * Checks an entered passcode against the stored one and notifies the hosting activity on a match.
 * The host must implement PasscodeListener, which is checked in onAttach and released in onDetach.
 * A mismatch opens a confirm dialog whose button resets the digits. When fingerprint lock is
 * enabled, resume posts a biometric prompt after half a second, and its result goes through the
 * same comparison. onPause dismisses the dialog and drops any prompt not yet started.
 */
package app.fragment2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.AppUtils;
import app.common.BiometricHelper;
import app.config.AppPrefs;
import app.config.ResourceIds;
import app.config.StringRes;

public class PasscodeFragment extends PasscodeFragment2 {
    protected PasscodeListener listener2;
    private Dialog dialog;
    private final Handler promptHandler = AppUtils.createMainHandler();

    public interface PasscodeListener {
        void onPasscodeAuthenticated(BaseFragment baseFragment);
    }

    public static PasscodeFragment newInstance() {
        return new PasscodeFragment();
    }

    @Override
    public ImageLayout getPageType() {
        return ImageLayout.UNNECESSARY;
    }

    /**
     * Cancel does nothing on this screen.
     */
    @Override
    public void onCancelClicked() {
    }

    @Override
    public void onCodeComplete(String code) {
        // Typed digits and the biometric helper's result both arrive here, so both must equal
        // AppPrefs.getPassCode() exactly.
        if (AppPrefs.getPassCode().equals(code)) {
            this.listener2.onPasscodeAuthenticated(this);
            return;
        }
        // The dialog is kept so that onPause can dismiss it.
        this.dialog = createConfirmDialog(getString(StringRes.passcodeMismatchTitle), getString(StringRes.passcodeMismatchMessage),
                (dialogInterface, i) -> onDialogCancel(dialogInterface, i));
    }

    private void onDialogCancel(DialogInterface dialogInterface, int i) {
        resetDigits(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PasscodeListener) {
            this.listener2 = (PasscodeListener) context;
            return;
        }
        // A host that is not a PasscodeListener fails at attach time instead of at the first
        // completed code.
        throw new RuntimeException(context.toString() + " must implement OnPassCodeAuthenticationListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        openUrl("パスコード");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener2 = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        // A prompt still waiting to start is dropped; the next resume posts it again.
        promptHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppPrefs.isFingerprintLockEnabled()) {
            // Posted through promptHandler so that onPause can cancel it before it fires.
            promptHandler.postDelayed(new Runnable() {
                public void run() {
                    authenticate();
                }
            }, 500L);
        }
    }

    private void authenticate() {
        BiometricHelper.authenticate(getMainActivity(), this::onCodeComplete);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(ResourceIds.passcodeHiddenView).setVisibility(View.GONE);
    }
}
