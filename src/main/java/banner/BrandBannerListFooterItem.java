/*
 * Data-less marker row that reports BANNER_BRAND_LIST_FOOTER, so the adapter shows the brand
 * area's footer layout through BrandListFooterHolder.
 */
package banner;

/**
 * ブランドバナーリスト下部フッター
 */
public class BrandBannerListFooterItem extends BannerItem {

    // プライベートコンストラクタ
    private BrandBannerListFooterItem() {
    }

    public static BrandBannerListFooterItem create() {
        return new BrandBannerListFooterItem();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    BannerItem.ViewType getType() {
        return ViewType.BANNER_BRAND_LIST_FOOTER;
    }
}
