/*
 * Row data for the brand area: a list of Banner objects shown as a horizontal image strip, plus a
 * drawable resource id for the logo, both stored as given.
 */
package banner;

import java.util.List;

/**
 * リストに表示するアイテムを表す
 */
public class BrandBannerItem extends BannerItem {

    /**
     * Raw list; BrandBannerViewHolder iterates it as Banner, so any other element type fails there
     * with ClassCastException.
     */
    private final List brands;
    private final int imageResId;

    private BrandBannerItem(List brands, int imageResId) {
        this.brands = brands;
        this.imageResId = imageResId;
    }

    public static BrandBannerItem create(List brands, int imageResId) {
        return new BrandBannerItem(brands, imageResId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    BannerItem.ViewType getType() {
        return ViewType.BRAND_BANNER;
    }

    List getBrands() {
        return brands;
    }

    int getImageResId() {
        return imageResId;
    }
}
