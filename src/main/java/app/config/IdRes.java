/*
 * Holds int handles that screens use to refer to views and drawables, as public static fields of
 * an abstract class that is not created directly. One group is integer literals written in the
 * source. The rest copy values from the generated R class when IdRes is first initialized. No
 * field is final, so a write from any code changes the value every later reader sees.
 */
package app.config;

import com.dranolix.app.msrc.R;

/**
 * ID定数クラス。リソースファイルを参照するための静的変数群。
 * 
 */
public abstract class IdRes {

    /**
     * Defined ID
     */
    public static int id7f08010a = 2131230986;
    /**
     * Unlike the R-backed fields further down, this group is plain literals. Their values are
     * fixed in this source and need no R lookup when the class loads.
     */
    public static int id7f08010b = 2131230987;
    public static int id7f08010c = 2131230988;
    public static int id7f08010d = 2131230989;
    public static int id7f08010e = 2131230990;
    public static int id7f08010f = 2131230991;
    public static int id7f080110 = 2131230992;
    public static int id7f080111 = 2131230993;
    public static int id7f080112 = 2131230994;
    public static int id7f080113 = 2131230995;
    public static int id7f080114 = 2131230996;
    public static int id7f080115 = 2131230997;
    public static int id7f080116 = 2131230998;
    public static int id7f080117 = 2131230999;
    public static int id7f080118 = 2131231000;
    public static int id7f080119 = 2131231001;
    /**
     * The literals skip numbers between neighbours: 2131231001 above jumps to 2131231009 here.
     * Code must not reach the next field's value by adding one.
     */
    public static int id7f080121 = 2131231009;
    public static int id7f080122 = 2131231010;
    public static int id7f080148 = 2131231048;
    public static int id7f08014f = 2131231055;
    public static int id7f080167 = 2131231079;
    public static int id7f080169 = 2131231081;
    public static int id7f08016b = 2131231083;
    public static int id7f0801a1 = 2131231137;
    public static int id7f0801a2 = 2131231138;
    public static int id7f0801a3 = 2131231139;
    /**
     * The literal list is not sorted: values fall from 2131231139 above to 2131230839 here. Any
     * search over these values must not assume ascending order.
     */
    public static int id7f080077 = 2131230839;
    public static int id7f080078 = 2131230840;
    public static int id7f080079 = 2131230841;
    public static int id7f08008c = 2131230860;
    public static int id7f080091 = 2131230865;
    public static int id7f0800bd = 2131230909;
    public static int id7f0800be = 2131230910;
    public static int id7f0800bf = 2131230911;
    public static int id7f0800c0 = 2131230912;
    public static int id7f0800c1 = 2131230913;
    public static int id7f0800c2 = 2131230914;
    public static int id7f0800c3 = 2131230915;
    public static int id7f0800c4 = 2131230916;
    public static int id7f0800c5 = 2131230917;
    public static int id7f0800c6 = 2131230918;
    public static int id7f0800c7 = 2131230919;
    public static int id7f0800c8 = 2131230920;
    public static int id7f0800c9 = 2131230921;
    public static int id7f0800ca = 2131230922;
    public static int id7f0800cb = 2131230923;
    public static int id7f0800cc = 2131230924;
    public static int id7f0800cd = 2131230925;
    public static int id7f0800ef = 2131230959;
    public static int id7f0800f0 = 2131230960;
    public static int id7f0800f1 = 2131230961;
    public static int id7f0800f2 = 2131230962;
    public static int id7f0801b0 = 2131231152;
    public static int id7f0801b6 = 2131231158;
    public static int id7f0801bd = 2131231165;
    public static int id7f0801ce = 2131231182;

    /**
     * From here on, each field copies a value from R at class initialization. Fields taking
     * R.drawable refer to images, and fields taking R.id refer to ids declared in layouts.
     */
    public static int INDICATOR_DOT = R.drawable.indicator_dot;
    public static int NOTICE_DIVIDER = R.drawable.notice_divider;
    public static int accountUpdaterWebView = R.id.accountUpdaterWebView;
    public static int arrowClosed = R.drawable.arrow_closed;
    public static int arrowOpened = R.drawable.arrow_opened;
    public static int backIcon = R.drawable.back_icon;
    public static int backIconDefault = R.drawable.back_icon_default;
    public static int backIconHighlighted = R.drawable.back_icon_highlighted;
    public static int brandMenuIcon = R.drawable.brand_menu_icon;
    /**
     * Brand drawables come in pairs: the plain Id field and a LookupId field holding a separate
     * drawable. Swapping the two in a caller shows the other image.
     */
    public static int calnamurId = R.drawable.calnamur_id;
    public static int calnamurLookupId = R.drawable.calnamur_lookup_id;
    public static int changePasscodeLayout = R.id.changePasscodeLayout;
    public static int coordinateNextArrow = R.drawable.coordinate_next_arrow;
    public static int coordinatePrevArrow = R.drawable.coordinate_prev_arrow;
    public static int couponCode = R.id.couponCode;
    public static int couponDetailImage = R.id.couponDetailImage;
    public static int couponDetailPrimaryButton = R.id.couponDetailPrimaryButton;
    public static int couponDetailSecondaryButton = R.id.couponDetailSecondaryButton;
    public static int couponDetailTitle = R.id.couponDetailTitle;
    public static int couponDiscount = R.id.couponDiscount;
    public static int couponEndDate = R.id.couponEndDate;
    public static int couponImage = R.id.couponImage;
    public static int couponStartDate = R.id.couponStartDate;
    public static int couponTitle = R.id.couponTitle;
    public static int couponUseButton = R.id.couponUseButton;
    public static int couponValidity = R.id.couponValidity;
    public static int dazzlinId = R.drawable.dazzlin_id;
    public static int dazzlinLookupId = R.drawable.dazzlin_lookup_id;
    public static int dot_normal = R.drawable.dot_normal;
    public static int dot_selected = R.drawable.dot_selected;
    public static int eatmeId = R.drawable.eatme_id;
    public static int eatmeLookupId = R.drawable.eatme_lookup_id;
    public static int elendeekId = R.drawable.elendeek_id;
    public static int elendeekLookupId = R.drawable.elendeek_lookup_id;
    public static int emodaId = R.drawable.emoda_id;
    public static int emodaLookupId = R.drawable.emoda_lookup_id;
    public static int evrisId = R.drawable.evris_id;
    public static int evrisLookupId = R.drawable.evris_lookup_id;
    public static int favoriteBackground = R.drawable.favorite_background;
    public static int favoriteIcon = R.drawable.favorite_icon;
    /**
     * Each R.id field here keeps the resource's own camelCase name; for example, fingerprintSwitch
     * holds R.id.fingerprintSwitch. A rename in the layout must be made here too, or this line
     * stops compiling.
     */
    public static int fingerprintLayout = R.id.fingerprintLayout;
    public static int fingerprintSwitch = R.id.fingerprintSwitch;
    public static int firstBarcode = R.id.firstBarcode;
    public static int firstBarcodeLayout = R.id.firstBarcodeLayout;
    public static int gydaId = R.drawable.gyda_id;
    public static int gydaLookupId = R.drawable.gyda_lookup_id;
    public static int headerButtonIcon = R.drawable.header_button_icon;
    public static int ic_drawer_menu = R.drawable.ic_drawer_menu;
    /**
     * imagePlaceholder and image_placeholder both start as R.drawable.image_placeholder. They are
     * separate non-final fields, so assigning a new value to one leaves the other unchanged.
     */
    public static int imagePlaceholder = R.drawable.image_placeholder;
    public static int image_placeholder = R.drawable.image_placeholder;
    public static int jouetieId = R.drawable.jouetie_id;
    public static int jouetieLookupId = R.drawable.jouetie_lookup_id;
    public static int lagunamoonId = R.drawable.lagunamoon_id;
    public static int lagunamoonLookupId = R.drawable.lagunamoon_lookup_id;
    public static int memberClubWebView = R.id.memberClubWebView;
    public static int mercuryduoId = R.drawable.mercuryduo_id;
    public static int mercuryduoLookupId = R.drawable.mercuryduo_lookup_id;
    public static int merryjennyId = R.drawable.merryjenny_id;
    public static int merryjennyLookupId = R.drawable.merryjenny_lookup_id;
    public static int movieIcon = R.drawable.movie_icon;
    public static int muruaId = R.drawable.murua_id;
    public static int muruaLookupId = R.drawable.murua_lookup_id;
    public static int nextArrow = R.drawable.next_arrow;
    /**
     * noImage and no_image are another such alias pair. Both start as R.drawable.no_image, but
     * each can be reassigned independently.
     */
    public static int noImage = R.drawable.no_image;
    public static int no_image = R.drawable.no_image;
    public static int noticeContentLayout = R.id.noticeContentLayout;
    public static int noticeTabLayout = R.id.noticeTabLayout;
    public static int notificationLargeIcon = R.drawable.notification_large_icon;
    public static int notificationSmallIcon = R.drawable.notification_small_icon;
    public static int orderHistoryDivider = R.drawable.order_history_divider;
    public static int passcodeMessageText = R.id.passcodeMessageText;
    public static int passcodeSwitch = R.id.passcodeSwitch;
    public static int passcodeTitleText = R.id.passcodeTitleText;
    public static int placeholderImage = R.drawable.placeholder_image;
    public static int placeholderThumbnail = R.drawable.placeholder_thumbnail;
    public static int pointHistoryWebView = R.id.pointHistoryWebView;
    public static int prevArrow = R.drawable.prev_arrow;
    public static int productPlaceholder = R.drawable.product_placeholder;
    public static int recommendPlaceholder = R.drawable.recommend_placeholder;
    public static int resexxyId = R.drawable.resexxy_id;
    public static int resexxyLookupId = R.drawable.resexxy_lookup_id;
    public static int resignWebView = R.id.resignWebView;
    public static int reviewImagePlaceholder = R.drawable.review_image_placeholder;
    /**
     * runwayBeautyId is the only brand drawable in this list without a matching LookupId field.
     * runwaySelection, just below, has both.
     */
    public static int runwayBeautyId = R.drawable.runway_beauty_id;
    public static int runwaySelectionId = R.drawable.runway_selection_id;
    public static int runwaySelectionLookupId = R.drawable.runway_selection_lookup_id;
    /**
     * The barcode ids come as two sets, first and second, each with the barcode view and its
     * layout. A screen showing both needs all four fields.
     */
    public static int secondBarcode = R.id.secondBarcode;
    public static int secondBarcodeLayout = R.id.secondBarcodeLayout;
    public static int sizeTableDivider = R.drawable.size_table_divider;
    /**
     * tabIndicator is the only field whose name differs in style from its resource: it holds the
     * snake_case R.id.tab_indicator. Layouts use tab_indicator, not tabIndicator.
     */
    public static int tabIndicator = R.id.tab_indicator;
    /**
     * un3d and ungrid keep the same Id and LookupId pairing as the brands above, and ungrid ends
     * the list.
     */
    public static int un3dId = R.drawable.un3d_id;
    public static int un3dLookupId = R.drawable.un3d_lookup_id;
    public static int ungridId = R.drawable.ungrid_id;
    public static int ungridLookupId = R.drawable.ungrid_lookup_id;
}
