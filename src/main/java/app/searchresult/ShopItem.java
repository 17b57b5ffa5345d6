/*
 * Cell item for one shop's stock, holding the product's variation list and whether location is
 * enabled. ShopViewHolder reads the stock to fill the row. It uses getEnabled to decide whether
 * the reserve button appears, and isReservable to decide whether the button can be pressed.
 */
package app.searchresult;

import app.product.ColorVariant;
import app.product.ProductVariant;
import app.product.ShopStock;

import java.util.List;

/**
 * 店舗在庫のセル
 */
public class ShopItem extends CellItem {
    /** 商品スペック */
    private final List conditions;
    /** 店舗在庫情報 */
    private final ShopStock shop;
    /** 位置情報取得が許可されているかどうか */
    private final Boolean enabled;

    /**
     * コンストラクタ
     *
     * @param conditions 商品スペック
     * @param shop       店舗在庫情報
     * @param enabled    位置情報取得が許可されているかどうか
     */
    ShopItem(List conditions, ShopStock shop, Boolean enabled) {
        this.conditions = conditions;
        this.shop = shop;
        this.enabled = enabled;
    }

    @Override
    CellItem.CellType getCellType() {
        return CellItem.CellType.SEARCH_RESULT_SHOP_CELL;
    }

    /**
     * 店舗在庫情報を返す
     *
     * @return 店舗在庫情報
     */
    public ShopStock getShop() {
        return this.shop;
    }

    /**
     * 取り置き可能かどうかを返す
     *
     * @return 取り置き可能な場合true
     */
    public Boolean isReservable() {
        // A shop that does not accept holds rules out reservation before any size lookup.
        if (!this.shop.getHoldAcceptFlag()) {
            return Boolean.FALSE;
        }
        String stockValiationId = this.shop.getVariationId();
        // Without a variation ID, the stock cannot be matched to any size.
        if (stockValiationId.isEmpty()) {
            return Boolean.FALSE;
        }
        for (Object item: this.conditions) {
            ColorVariant color = (ColorVariant) item;
            List<ProductVariant> sizes = color.getSizes();
            if (sizes == null) {
                continue;
            }
            if (sizes.isEmpty()) {
                continue;
            }
            for (Object itemSize: sizes) {
                ProductVariant size = (ProductVariant) itemSize;
                String variationId = size.getVariationId();
                if (variationId == null) {
                    continue;
                }
                if (variationId.isEmpty()) {
                    continue;
                }
                if (!variationId.equals(stockValiationId)) {
                    continue;
                }
                // The first size with the stock's variation ID decides, by its own hold flag. For
                // example, a shop that accepts holds, for a size whose hold flag is false, still
                // gives false.
                return size.getHoldAccept();
            }
        }

        // No matching size, including when the variation list is empty, means not reservable.
        return Boolean.FALSE;
    }

    /**
     * 位置情報取得が許可されているかどうかを返す
     *
     * @return 位置情報取得が許可されているかどうか
     */
    public Boolean getEnabled() {
        return this.enabled;
    }
}
