/*
 * Shows modal alert dialogs titled with a shared string resource: a one-button notice and a yes/no
 * question. setCancelable(false) stops back presses and outside taps from closing them, so each
 * dialog ends only through its buttons, and the matching Runnable runs when a button is tapped.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.config.StringRes;

public abstract class DialogUtils {

    /**
     * Adapts the click-listener signature to a plain Runnable; the dialog and button index are not
     * used.
     */
    private static void onOkClicked(@NonNull Runnable okCallback, DialogInterface dialog, int which) {
        okCallback.run();
    }

    /**
     * Returns as soon as the dialog is shown; okCallback runs later, on the UI thread, when OK is
     * tapped.
     */
    public static void showConfirm(@NonNull Context context, String message, @NonNull Runnable okCallback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(StringRes.dialogTitle)
                .setMessage(message)
                .setPositiveButton("OK", (dialog_, which) -> onOkClicked(okCallback, dialog_, which))
                .setCancelable(false)
                .create();
        dialog.show();
    }

    private static void onYesClicked(@NonNull Runnable yesCallback, DialogInterface dialog, int which) {
        yesCallback.run();
    }

    private static void onNoClicked(@NonNull Runnable noCallback, DialogInterface dialog, int which) {
        noCallback.run();
    }

    /**
     * Because the dialog cannot be cancelled, the user's answer is reported only through
     * yesCallback or noCallback.
     */
    public static void showYesNoConfirm(@NonNull Context context, String message, @NonNull Runnable yesCallback, @NonNull Runnable noCallback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(StringRes.dialogTitle)
                .setMessage(message)
                .setPositiveButton("はい", (dialog_, which) -> onYesClicked(yesCallback, dialog_, which))
                .setNegativeButton("いいえ", (dialog_, which) -> onNoClicked(noCallback, dialog_, which))
                .setCancelable(false)
                .create();
        dialog.show();
    }
}
