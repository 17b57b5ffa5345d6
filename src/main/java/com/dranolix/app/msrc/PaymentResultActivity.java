/*
 * Chooses between a payment complete layout and a payment cancelled layout by matching the prefix
 * of the launch Intent's "host" extra, and fills the cancel texts with the payment method's
 * display name. The return button on either layout starts SplashActivity and finishes this
 * activity.
 */
package com.dranolix.app.msrc;

import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * PayPayメルペイ決済結果画面
 */
public class PaymentResultActivity extends BaseActivity {

    /**
     * 初期化。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here; it is chosen only after the status is known.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Status string from the "host" extra, matched by prefix so anything after a known prefix
        // is ignored.
        String status = intent.getStringExtra("host");

        //noinspection SpellCheckingInspection
        if (status.startsWith("payment.merpay.complete")) {
            // Both providers' complete prefixes lead to the same screen; a value matching no
            // prefix leaves no layout set.
            showCompleteScreen();
        } else if (status.startsWith("payment.merpay.cancel")) {
            // Cancel screens differ only in the method name passed into the format strings.
            showCancelScreen("\u30e1\u30eb\u30da\u30a4");
        } else if (status.startsWith("payment.paypay.complete")) {
            showCompleteScreen();
        } else if (status.startsWith("payment.paypay.cancel")) {
            showCancelScreen("PayPay");
        }
    }

    private void showCompleteScreen() {
        // Sets the layout before any findViewById, so the view ids resolve against this screen.
        setContentView(LayoutRes.activityPaymentComplete);

        TextView titleText = findViewById(ResourceIds.completeTitleTextId);
        TextView messageText = findViewById(ResourceIds.completeMessageTextId);
        TextView noteText = findViewById(ResourceIds.completeNoteTextId);

        titleText.setText(StringRes.paymentCompleteTitle);
        messageText.setText(StringRes.paymentCompleteMessage);
        noteText.setText(StringRes.paymentCompleteNote);

        Button button = findViewById(ResourceIds.returnButtonId);
        button.setOnClickListener(this::returnToSplashFromComplete);
    }

    private void showCancelScreen(String method) {
        setContentView(LayoutRes.activityPaymentCancel);

        TextView titleText = findViewById(ResourceIds.cancelTitleTextId);
        TextView messageText = findViewById(ResourceIds.cancelMessageTextId);
        TextView noteText = findViewById(ResourceIds.cancelNoteTextId);

        // The method name fills the placeholder in each cancel string resource.
        titleText.setText(getString(StringRes.paymentCancelTitle, method));
        messageText.setText(getString(StringRes.paymentCancelMessage, method));
        noteText.setText(getString(StringRes.paymentCancelNote, method));

        Button button = findViewById(ResourceIds.returnButtonId);
        button.setOnClickListener(this::returnToSplashFromCancel);
    }

    private void returnToSplashFromComplete(@SuppressWarnings("unused") View view) {
        // Restarts the app flow at SplashActivity and removes this screen from the back stack.
        Intent intent = new Intent(getApplication(), SplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void returnToSplashFromCancel(@SuppressWarnings("unused") View view) {
        Intent intent = new Intent(getApplication(), SplashActivity.class);
        startActivity(intent);
        finish();
    }
}
