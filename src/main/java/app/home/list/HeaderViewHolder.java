/*
 * Shows the HeaderItem's count as a formatted label in the header row and ignores items of other
 * types.
 */
package app.home.list;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import app.config.ResourceIds;

/**
 * ヘッダービューホルダークラス
 */
class HeaderViewHolder extends ItemViewHolder {
    private TextView countView;

    HeaderViewHolder(View itemView) {
        super(itemView);
        countView = itemView.findViewById(ResourceIds.countText);
    }

    /**
     * 商品件数を表示する
     *
     * @param viewItem {@link ListItem}
     */
    @Override
    void bind(ListItem viewItem) {
        if (!(viewItem instanceof HeaderItem)) {
            return;
        }
        // Locale.US keeps the digits Western regardless of the device locale, e.g. a count of 12
        // gives 対象商品：12 件.
        String text = String.format(Locale.US, "対象商品：%d 件", ((HeaderItem) viewItem).getCount());
        countView.setText(text);
    }
}
