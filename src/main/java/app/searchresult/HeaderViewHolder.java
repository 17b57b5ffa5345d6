/*
 * Fills the header row with the product's brand name and product name. The two text views are
 * looked up once in the constructor and reused on each bind.
 */
package app.searchresult;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;
import app.product.Product2;

/**
 * ヘッダーのホルダー
 */
class HeaderViewHolder extends CellViewHolder {
    /** ブランド名のテキスト */
    private final TextView brandNameText;
    /** 商品名のテキスト */
    private final TextView productNameText;

    /**
     * コンストラクタ
     *
     * @param itemView セルのビュー
     */
    HeaderViewHolder(View itemView) {
        super(itemView);

        this.brandNameText = itemView.findViewById(ResourceIds.brandNameText);
        this.productNameText = itemView.findViewById(ResourceIds.productNameText);
    }

    @Override
    void bind(CellItem item) {
        // Any other item type leaves the row's text as it was, so a mismatched binding is silently
        // ignored rather than throwing.
        if (!(item instanceof HeaderItem)) {
            return;
        }
        HeaderItem headerItem = (HeaderItem) item;
        Product2 header = headerItem.getHeader();
        this.brandNameText.setText(header.getBrandName());
        this.productNameText.setText(header.getProductName());
    }
}
