/*
 * Gives each detail row a view type whose integer code is what RecyclerView stores, and ties each
 * code to a layout resource so the adapter can inflate from the code alone.
 */
package app.product.detail;

import app.config.LayoutRes;

public abstract class ProductDetailViewItem {
    abstract ProductDetailViewType getDetailViewType();

    /**
     * Subclasses supply only the enum constant; the adapter returns this code from
     * getItemViewType.
     */
    public int getViewType() {
        ProductDetailViewType type = getDetailViewType();
        return type.getCode();
    }

    public enum ProductDetailViewType {
        /**
         * 商品情報
         */
        CONTENT(0, LayoutRes.layoutProductDetailContent),
        SIMILAR_IMAGES(1, LayoutRes.layoutProductDetailSimilarImages),
        RECOMMEND_STAFF(2, LayoutRes.layoutProductDetailRecommendStaff),
        RECOMMEND_HEADER(3, LayoutRes.layoutProductDetailRecommendHeader),
        RECOMMEND(4, LayoutRes.layoutProductDetailRecommend);

        private final int code;
        private final int resId;

        ProductDetailViewType(int code, int resId) {
            this.code = code;
            this.resId = resId;
        }

        /**
         * Linear search over the constants; a code with no constant, such as -1, throws instead of
         * returning null.
         */
        public static ProductDetailViewType fromCode(int code) {
            for (ProductDetailViewType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            throw new RuntimeException("定義されていないViewTypeです");
        }

        public int getResId() {
            return this.resId;
        }

        public int getCode() {
            return this.code;
        }
    }
}
