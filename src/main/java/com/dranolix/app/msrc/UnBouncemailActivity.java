/*
 * Screen for replacing a bounced mail address. It shows the current address from the launch
 * intent, checks that the typed address is non-empty and well formed, shows a progress overlay and
 * sends the address through MemberApi.unbounceEmail. ApplyCallback hides the overlay, keeps the
 * saved login ID in step with the new address and finishes with RESULT_OK after the user confirms;
 * errors leave the screen open.
 */
package com.dranolix.app.msrc;

import app.api.MemberApi;
import app.common.Validators;
import app.config.AppPrefs;
import app.config.AttrIds;
import app.config.LayoutRes;
import app.config.ResourceIds;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class UnBouncemailActivity extends BaseActivity {

    private Intent storedIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activityUnBouncemail);
        storedIntent = getIntent();
        if (storedIntent == null){
            return;
        }

        // Without a mail extra the layout is shown, but the apply button gets no listener.
        String mail = storedIntent.getStringExtra("mail");
        if (mail == null || mail.isEmpty()){
            return;
        }

        UnBouncemailActivity activity = UnBouncemailActivity.this;
        ConstraintLayout layout = findViewById(ResourceIds.progressLayout);

        TextView mailText = findViewById(ResourceIds.currentMailText);
        mailText.setText(mail);

        EditText input = findViewById(ResourceIds.mailEditText);
        Button registerButton = findViewById(ResourceIds.applyButton);
        registerButton.setOnClickListener((view) -> {
            activity.submitAddress(input, layout, mail, view);
        });
    }

    /**
     * The empty check runs before the format check, so each case gets its own message; the overlay
     * stays up until ApplyCallback hides it.
     */
    private void submitAddress(EditText editText, ConstraintLayout progressLayout, String mail, View view){
        String address = editText.getText().toString();
        if (address.isEmpty()) {
            showAlert("メールアドレス入力チェック", "メールアドレスを入力してください。");
            return;
        }

        if (!Validators.isEmail(address)) {
            showAlert("メールアドレス入力チェック", "メールアドレスは正しいフォーマットで入力してください。");
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);
        MemberApi.unbounceEmail(address, new ApplyCallback(this, progressLayout, mail, address));
    }

    /**
     * Back is ignored, so in this class the confirm dialog after a successful apply is the only
     * way to finish.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    class ApplyCallback implements MemberApi.ApiCallback {

        private final UnBouncemailActivity owner;
        private final ConstraintLayout layout;
        private final String currentMail;
        private final String newMail;

        ApplyCallback(UnBouncemailActivity o, ConstraintLayout l, String c, String n){
            owner = o; layout = l; currentMail = c; newMail = n;
        }

        @Override
        public void onSuccess(String responseBody) {
            layout.setVisibility(View.GONE);

            // The saved login ID changes only when it was the old address and the new address
            // differs. With login a@x, current a@x and new b@x, b@x is saved; with login c@x, the
            // login ID is kept.
            String loginID = AppPrefs.getLoginId();
            if (loginID != null && !loginID.isEmpty()) {
                if (currentMail.equals(loginID) && !currentMail.equals(newMail)) {
                    AppPrefs.saveLoginId(newMail);
                }
            }

            ApplyCallback cb = ApplyCallback.this;
            owner.showAlertWithListener("Catwalk Hub", "メールアドレスを適用しました。", (dialog, which) -> {
                cb.finishAfterConfirm(dialog, which);
            });
        }

        private void finishAfterConfirm(DialogInterface dialog, int which) {
            // Returns the launching intent unchanged.
            owner.setResult(Activity.RESULT_OK, storedIntent);
            owner.finish();
            owner.overridePendingTransition(AttrIds.finishEnter, AttrIds.slideDownExit);
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            layout.setVisibility(View.GONE);

            // Code E005 gets a fixed already-registered message; any other error shows the
            // server's message as is.
            if (errorCode != null && errorCode.equals("E005")) {
                owner.showAlert("Catwalk Hub", "このアドレスは既に登録されています。");
            } else {
                owner.showAlert("Catwalk Hub", errorMessage);
            }
        }
    }
}
