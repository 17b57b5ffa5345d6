/*
 * Registers a new passcode by asking for it twice. lastCode holds the first entry, and an empty
 * lastCode means the screen is on the first entry. A matching second entry turns the lock on and
 * stores the code. A mismatch shows a confirm dialog that returns the screen to the first entry.
 */
package app.mypage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.config.AppPrefs;
import app.config.IdRes;
import app.config.StringRes;
import app.fragment2.BaseFragment;
import app.fragment2.PasscodeFragment2;

public class CodeEntryFragment extends PasscodeFragment2 {
    protected TextView primaryText;
    protected TextView secondaryText;

    private String lastCode;

    public static CodeEntryFragment newInstance() {
        return new CodeEntryFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Cleared on each view creation, so a new view always begins at the first entry.
        lastCode = "";
        primaryText = view.findViewById(IdRes.passcodeTitleText);
        secondaryText = view.findViewById(IdRes.passcodeMessageText);
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.UNNECESSARY;
    }

    @Override
    public void onCancelClicked() {
        this.listener.closeFragment(this);
    }

    @Override
    public void onCodeComplete(final String code) {
        // Null or empty codes are ignored and leave the state unchanged.
        if (code != null && !code.isEmpty()) {
            if (lastCode.isEmpty()) {
                primaryText.setText(getString(StringRes.passcodeConfirmTitle));
                secondaryText.setText(getString(StringRes.passcodeConfirmMessage));
                resetDigits(true);
                lastCode = code;
            } else if (lastCode.equals(code)) {
                // The save runs 200 ms later through the handler rather than at once; code is
                // final so the Runnable can read it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppPrefs.setPassCodeLockEnabled(true);
                        AppPrefs.savePassCode(code);
                        createAlertDialog(getString(StringRes.passcodeRegisteredTitle), getString(StringRes.passcodeRegisteredMessage));
                        listener.closeFragment(CodeEntryFragment.this);
                    }
                }, 200);
            } else {
                createConfirmDialog(getString(StringRes.passcodeMismatchTitle), getString(StringRes.passcodeMismatchMessage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        primaryText.setText(getString(StringRes.passcodeInputTitle));
                        secondaryText.setText(getString(StringRes.passcodeInputMessage));
                        resetDigits(false);
                        // Clearing lastCode puts the next onCodeComplete back in the first-entry
                        // branch. For example, entering 1234, then 5678, then pressing OK asks for
                        // a new code again.
                        lastCode = "";
                    }
                });
            }
        }
    }
}
