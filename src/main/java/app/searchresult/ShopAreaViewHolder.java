/*
 * Shows the area name of a ShopAreaItem in the heading row. The text view is looked up once in the
 * constructor and reused for each bind.
 */
package app.searchresult;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

/**
 * 都道府県のホルダー
 */
class ShopAreaViewHolder extends CellViewHolder {
    /** エリア名 */
    private final TextView areaText;

    /**
     * コンストラクタ
     *
     * @param itemView セルのビュー
     */
    ShopAreaViewHolder(View itemView) {
        super(itemView);
        this.areaText = itemView.findViewById(ResourceIds.areaNameText);
    }

    @Override
    void bind(CellItem item) {
        // Any other item type leaves the text unchanged.
        if (!(item instanceof ShopAreaItem)) {
            return ;
        }
        ShopAreaItem shopAreaItem = (ShopAreaItem) item;
        this.areaText.setText(shopAreaItem.getArea());
    }
}
