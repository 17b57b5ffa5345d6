/*
 * Shows a pause message and a resume message taken from the pause and resume string extras. If the
 * intent or either extra is missing, the screen finishes at once with RESULT_CANCELED. Tapping the
 * container or the icon finishes with RESULT_OK. The back button is ignored, so a tap is the only
 * way to leave once the messages are shown.
 */
package com.dranolix.app.msrc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.AttrIds;
import app.config.ResourceIds;
import app.config.LayoutRes;

/**
 * 一時停止と再開の案内を表示する画面
 */
public class ShopStockPauseAlertActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_shop_stock_pause_alert);

        Intent intent = getIntent();
        if (intent == null) {
            // Cancel is called before any view is wired, so the layout is set but never filled in.
            finishWithCancel();
            return;
        }

        String pause = intent.getStringExtra("pause");
        String resume = intent.getStringExtra("resume");

        if (pause == null || resume == null) {
            finishWithCancel();
            return;
        }

        ConstraintLayout container = findViewById(ResourceIds.pause_alert_container);
        container.setOnClickListener(this::onContainerClicked);

        ImageView pauseIcon = findViewById(ResourceIds.pause_alert_icon);
        pauseIcon.setOnClickListener(this::onIconClicked);
        TextView pauseText = findViewById(ResourceIds.pause_alert_pause_text);
        pauseText.setText(pause);
        TextView resumeText = findViewById(ResourceIds.pause_alert_resume_text);
        resumeText.setText(resume);
    }

    private void onContainerClicked(View v) {
        finishWithResume();
    }

    private void onIconClicked(View v) {
        finishWithResume();
    }

    private void finishWithCancel() {
        // No data intent is attached, so the caller receives only the result code.
        setResult(Activity.RESULT_CANCELED);
        finish();
        // Both exits use the same stay and alert_exit transition.
        overridePendingTransition(AttrIds.stay, AttrIds.alert_exit);
    }

    private void finishWithResume() {
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(AttrIds.stay, AttrIds.alert_exit);
    }

    @Override
    public void onBackPressed() {
        // 何もしない（端末の戻るボタン無効）
    }
}
