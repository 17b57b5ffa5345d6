/*
 * Binds the footer button: its label depends on read-only mode, and its enabled flag comes from
 * the FooterCell. Clicks go to the ClickListener passed in at construction.
 */
package app.list.cells;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.ResourceIds;
import app.config.StringRes;

class FooterHolder extends CellHolder {

    private final Boolean readOnly;
    private final ClickListener listener;
    private final ConstraintLayout buttonLayout;
    private final TextView labelView;

    FooterHolder(View view, Boolean r, ClickListener l) {
        super(view);
        this.readOnly = r;
        this.listener = l;
        this.buttonLayout = view.findViewById(ResourceIds.footerButton);
        this.labelView = view.findViewById(ResourceIds.footerLabel);
    }

    private void onButtonClick(View v) {
        listener.onClick();
    }

    @Override
    void bind(ListCell l) {
        if (!(l instanceof FooterCell)) {
            return;
        }

        if (this.readOnly) {
            labelView.setText(StringRes.footerLabelReadOnly);
        } else {
            labelView.setText(StringRes.footerLabel);
        }
        // setEnabled must not receive null, because this Boolean is unboxed in the test below.
        Boolean enabled = ((FooterCell) l).getEnabled();

        // Enabled footers get full opacity and a click handler that calls listener.onClick;
        // disabled ones are marked not enabled and dimmed to half opacity.
        if (enabled) {
            buttonLayout.setEnabled(true);
            buttonLayout.setAlpha(1f);
            buttonLayout.setOnClickListener(this::onButtonClick);
        } else {
            buttonLayout.setEnabled(false);
            buttonLayout.setAlpha(0.5f); // 薄くする
        }
    }

    // ボタンクリック時のイベントリスナー
    interface ClickListener {
        void onClick();
    }
}
