/*
 * Fills the header's title and hint from string resources, with read-only variants. In editable
 * mode the hint is built as a SpannableString so that one phrase inside it gets its own absolute
 * text size.
 */
package app.list.cells;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.dranolix.app.msrc.RunwayChannelApp;

import app.config.DimenIds;
import app.config.ResourceIds;
import app.config.StringRes;

class HeaderCellHolder extends CellHolder {

    private final Boolean readOnly;
    private final TextView titleView;
    private final TextView hintView;

    HeaderCellHolder(View view, Boolean r) {
        super(view);

        this.readOnly = r;
        this.titleView = view.findViewById(ResourceIds.headerTitle);
        this.hintView = view.findViewById(ResourceIds.headerHint);
    }

    @Override
    void bind(ListCell l) {
        if (!(l instanceof HeaderCell)) {
            return;
        }

        // タイトル
        titleView.setText(readOnly ? StringRes.headerTitleReadOnly : StringRes.headerTitle);

        // ヒント
        if (readOnly) {
            hintView.setText(StringRes.headerHintReadOnly);
        } else {
            Resources r = RunwayChannelApp.getAppResources();

            String fullStr = r.getString(StringRes.headerHint);
            String hintStr = r.getString(StringRes.headerHintEmphasis);

            // The emphasis text must occur in the full hint, and only its first occurrence is
            // resized; for example, at index 10 with length 5 the span covers characters 10 to 14.
            int start = fullStr.indexOf(hintStr); // 開始位置を取得
            int end = start + hintStr.length();

            // getDimension returns pixels as a float, which is truncated to int for the span;
            // AbsoluteSizeSpan reads that int as pixels.
            SpannableString spannableString = new SpannableString(fullStr);

            // 下部ヒント用のみ文字サイズを変更
            spannableString.setSpan(new AbsoluteSizeSpan((int) r.getDimension(DimenIds.headerHintTextSize)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            hintView.setText(spannableString); // SpannableStringをTextViewにセット
        }
    }
}
