/*
 * Layout ids of the my-page list rows (coupon, footer, header, point and shop) copied from R into
 * static fields, one per row type to inflate.
 */
package config;

import com.dranolix.app.msrc.R;

/**
 * レイアウトID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class LayoutIds {

    public static int myPageCouponItem = R.layout.my_page_coupon_item;
    public static int myPageFooterItem = R.layout.my_page_footer_item;
    public static int myPageHeaderItem = R.layout.my_page_header_item;
    public static int myPagePointItem = R.layout.my_page_point_item;
    public static int myPageShopItem = R.layout.my_page_shop_item;
}
