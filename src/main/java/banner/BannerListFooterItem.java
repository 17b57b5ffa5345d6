/*
 * Data-less marker row whose only role is to report BANNER_LIST_FOOTER; instances come from
 * create.
 */
package banner;

/**
 * リスト下部のフッター
 */
public class BannerListFooterItem extends BannerItem {

    // プライベートコンストラクタ
    private BannerListFooterItem() {
    }

    public static BannerListFooterItem create() {
        return new BannerListFooterItem();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    BannerItem.ViewType getType() {
        return ViewType.BANNER_LIST_FOOTER;
    }
}
