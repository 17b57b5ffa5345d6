/*
 * Checks whether fingerprint or biometric sign-in can be used and runs a prompt for it, choosing
 * the path by API level. Below 28 it shows its own AlertDialog and drives
 * FingerprintManagerCompat; from 28 it uses the androidx BiometricPrompt. Each authenticate call
 * makes one CancellationSignal that ties the dialog's Cancel button and its dismissal to stopping
 * the scan. On success the caller receives the pass code stored in AppPrefs, never data from the
 * sensor, and errors or failed matches never reach the callback.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.config.AppPrefs;

public abstract class BiometricHelper {
    /**
     * A single worker thread held in a static field and never shut down; BiometricPrompt callbacks
     * from every call queue on it in order.
     */
    private static final Executor PROMPT_EXECUTOR = Executors.newSingleThreadExecutor();

    @NonNull
    public static Boolean isBiometricAvailable(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < 28) {
            FingerprintManagerCompat biometricManager = FingerprintManagerCompat.from(context);
            return biometricManager.isHardwareDetected() && biometricManager.hasEnrolledFingerprints();
        } else {
            BiometricManager biometricManager = BiometricManager.from(context);
            int canAuthResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
            return canAuthResult == BiometricManager.BIOMETRIC_SUCCESS;
        }
    }

    /**
     * Cancel button and dismissal both stop the scan through the shared signal; the dismiss
     * listener also fires when the scan callbacks dismiss the dialog themselves.
     */
    private static void onCancelClicked(CancellationSignal cancellationSignal, DialogInterface dialog, int which) {
        cancellationSignal.cancel();
    }
    private static void onCancelDismissed(CancellationSignal cancellationSignal, DialogInterface dialog) {
        cancellationSignal.cancel();
    }

    /**
     * Receives the pass code read from AppPrefs after a successful scan.
     */
    public interface AuthCallback {
        void onResult(@NonNull String code);
    }

    public static void authenticate(@NonNull FragmentActivity activity, @NonNull AuthCallback callback) {
        // One signal per call, shared by the dialog listeners and the fingerprint scan below, so
        // closing the dialog ends this scan only.
        CancellationSignal cancellationSignal = new CancellationSignal();
        if (Build.VERSION.SDK_INT < 28) {
            // API 28未満は独自ダイアログとFingerprintManagerCompatで認証する
            Dialog verifyDialog = new AlertDialog.Builder(activity)
                    .setTitle("指紋認証")
                    .setMessage("指紋センサーに触れてください")
                    .setNegativeButton("キャンセル", (dialog, which) -> onCancelClicked(cancellationSignal, dialog, which))
                    .setOnDismissListener((dialog)-> onCancelDismissed(cancellationSignal, dialog))
                    .setCancelable(false)
                    .show();

            // An error, including the one caused by cancelling the signal, closes the dialog
            // without telling the caller; a failed match leaves the dialog up so the user can try
            // again; success closes it and passes on the stored pass code.
            FingerprintManagerCompat.AuthenticationCallback fingerAuthCallback = new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    verifyDialog.dismiss();
                }
                @Override
                public void onAuthenticationFailed() {
                }
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    verifyDialog.dismiss();
                    callback.onResult(AppPrefs.getPassCode());
                }
            };

            FingerprintManagerCompat fpManager = FingerprintManagerCompat.from(activity);
            // No crypto object and flags 0, so the scan is not bound to a key; callbacks arrive
            // through the main handler, which keeps the dialog calls on the UI thread.
            fpManager.authenticate(null, 0, cancellationSignal, fingerAuthCallback, AppUtils.createMainHandler());
        } else {
            // Pressing the negative button is reported through onAuthenticationError, which does
            // nothing here, so the caller hears nothing on cancel.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("指紋認証")
                    .setSubtitle("指紋センサーに触れてください")
                    .setNegativeButtonText("キャンセル")
                    .build();

            // All calls share one single-thread executor, so these callbacks run off the main
            // thread.
            BiometricPrompt biometricPrompt = new BiometricPrompt(activity, PROMPT_EXECUTOR,
                    new BiometricPrompt.AuthenticationCallback() {
                        // Runs on the main thread because it is only reached through the handler
                        // post in onAuthenticationSucceeded.
                        private static void deliverResult(AuthCallback callback) {
                            callback.onResult(AppPrefs.getPassCode());
                        }

                        // Errors, including user cancellation, go only to the base class, so the
                        // caller's callback is not invoked.
                        @Override
                        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                        }

                        @Override
                        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                            // This runs on PROMPT_EXECUTOR's thread, so the hop to the main
                            // handler below is what lets the callback touch views.
                            super.onAuthenticationSucceeded(result);
                            // 結果の通知は500ms遅延させてメインスレッドで行う
                            AppUtils.createMainHandler().postDelayed(() -> deliverResult(callback), 500);
                        }
                    });
            // Shows the system prompt and returns at once; results arrive later on the executor.
            biometricPrompt.authenticate(promptInfo);
        }
    }
};
