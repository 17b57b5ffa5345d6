/*
 * Turns one banner JSON object into a banner description: an image URL, a link, and the parameters
 * a screen needs to open the linked page. It also keeps a mutable slot for the banner's loaded
 * image. parse checks the two required keys, maps page_type through PageType.fromKey, builds
 * campaign entries through parseCampaigns and DetailSection.create, normalises heights and dates,
 * and then calls the constructor. The bitmap and bitmapLoaded fields are the only state that
 * changes after construction, and setBitmap and clearBitmap keep them in step. getAbsoluteLinkUrl
 * joins the relative link to ApiEndpoints.urlWebStore.
 */
package app.product;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.DateUtils;
import app.common.JsonUtils;
import app.config.ApiEndpoints;

/**
 * Holds the parsed values of one banner; every field except the bitmap pair is final and set once
 * by the constructor.
 */
public class Banner {
    /**
     * Kinds of destination a banner or page link can open; PageLink reuses this enum as
     * Banner.PageType.
     */
    public enum PageType {
        TOP,
        FAVORITE,
        SEARCH,
        MY_PAGE,
        OUTLET_TOP,
        NEW_TOPICS,
        BRAND_NEWS,
        RANKING,
        PRODUCT_DETAIL,
        PRODUCT_LIST,
        PRODUCT_LIST_BANNER,
        COORDINATE_LIST,
        COORDINATE_DETAIL,
        STAFF_RANKING,
        STAFF_LIST,
        STAFF_DETAIL,
        LIVE,
        MAIL_MAGAZINE,
        MEMBER_TOP,
        MEMBER_INFORMATION,
        MEMBER_ADDRESS_BOOK,
        MEMBER_PAYMENT_SETTING,
        MEMBER_MAG_ENTRY,
        APP_FAVORITE_BRAND_SELECT,
        APP_LOGIN_GATE,
        BARCODE,
        MY_PAGE_FAVORITE_PUSH,
        MY_PAGE_MEMBERS_CARD,
        MY_PAGE_COUPON,
        MY_PAGE_STORE_COUPON_BIRTHDAY,
        MY_PAGE_HISTORY_PURCHASE_ONLINE,
        MY_PAGE_HISTORY_PURCHASE_STORE,
        MY_PAGE_HISTORY_BROWSING,
        MY_PAGE_MEMBER_STAGE,
        MY_PAGE_SCAN_BARCODE,
        BROWSER;

        /**
         * Maps the page_type string to a constant by exact, case-sensitive match. Null and any
         * unmatched key, such as "Top" or "my_page", fall through to BROWSER, so callers never
         * receive null.
         */
        static PageType fromKey(String pagetype) {
            // This check must come first, because a switch on a null String throws
            // NullPointerException.
            if (pagetype == null) {
                return BROWSER;
            }
            switch (pagetype) {
                case "top": return TOP;
                case "favorite": return FAVORITE;
                case "search": return SEARCH;
                case "mypage": return MY_PAGE;
                case "outlet_top": return OUTLET_TOP;
                case "newtopics": return NEW_TOPICS;
                case "brand_news": return BRAND_NEWS;
                case "ranking": return RANKING;
                case "product_detail": return PRODUCT_DETAIL;
                case "product_list": return PRODUCT_LIST;
                case "product_list_banner": return PRODUCT_LIST_BANNER;
                case "coordinate_list": return COORDINATE_LIST;
                case "coordinate_detail": return COORDINATE_DETAIL;
                case "staff_ranking": return STAFF_RANKING;
                case "staff_list": return STAFF_LIST;
                case "staff_detail": return STAFF_DETAIL;
                case "live": return LIVE;
                case "mail_magazine": return MAIL_MAGAZINE;
                case "member_top": return MEMBER_TOP;
                case "member_information": return MEMBER_INFORMATION;
                case "member_paymentsetting": return MEMBER_PAYMENT_SETTING;
                case "member_addressbook": return MEMBER_ADDRESS_BOOK;
                case "member_mag_entry": return MEMBER_MAG_ENTRY;
                case "app_favorite_brand_select": return APP_FAVORITE_BRAND_SELECT;
                case "app_login_gate": return APP_LOGIN_GATE;
                case "barcode": return BARCODE;
                case "mypage_favorite_push": return MY_PAGE_FAVORITE_PUSH;
                case "mypage_members_card": return MY_PAGE_MEMBERS_CARD;
                case "mypage_coupon": return MY_PAGE_COUPON;
                case "mypage_store_coupon_birthday": return MY_PAGE_STORE_COUPON_BIRTHDAY;
                case "mypage_history_purchase_online": return MY_PAGE_HISTORY_PURCHASE_ONLINE;
                case "mypage_history_purchase_store": return MY_PAGE_HISTORY_PURCHASE_STORE;
                case "mypage_history_browsing": return MY_PAGE_HISTORY_BROWSING;
                case "mypage_member_stage": return MY_PAGE_MEMBER_STAGE;
                case "mypage_scan_barcode": return MY_PAGE_SCAN_BARCODE;
            }
            return BROWSER;
        }
    }

    private final String bannerId;
    private final String imageUrl; // 必須(nullはNG)
    private final String description;
    private final String linkUrl; // relative url
    private final PageType pageType;
    private final String productId;
    private final String amsProductId;
    private final boolean outlet;
    private final String promoInfo;
    private final String screen;
    /**
     * DetailSection objects built by parseCampaigns; null when the JSON had no campaign details,
     * and empty when every detail was rejected.
     */
    private final List campaigns;
    private final String brandId;
    private final String categoryId;
    /**
     * True only between a setBitmap call and the next clearBitmap; getBitmap returns null whenever
     * this is false.
     */
    private boolean bitmapLoaded;
    private Bitmap bitmap;
    /**
     * Positive integers or null; parse turns zero, negative and absent values into null.
     */
    private final Integer heightFrom;
    private final Integer heightTo;
    private final String frame;
    private final String color;
    /**
     * Null unless the source string had exactly 19 characters and was handed to
     * DateUtils.parseDefault.
     */
    private final Date dateFrom;
    private final Date dateTo;
    private final String coordinateId;
    private final String sort;
    private final String staffId;

    public Banner(
            String bannerId,
            String imageUrl,
            String description,
            String linkUrl,
            PageType pageType,
            String productId,
            String amsProductId,
            boolean outlet,
            String promoInfo,
            String screen,
            List campaigns,
            String brandId,
            String categoryId,
            Integer heightFrom,
            Integer heightTo,
            String frame,
            String color,
            Date dateFrom,
            Date dateTo,
            String coordinateId,
            String staffId,
            String sort
    ) {
        // Throws NullPointerException for a null id or image URL. Empty strings pass here; only
        // parse rejects them, so direct callers get no emptiness check.
        Objects.requireNonNull(bannerId);
        Objects.requireNonNull(imageUrl);
        this.bannerId       = bannerId;
        this.imageUrl       = imageUrl;
        this.description    = description;
        this.linkUrl        = linkUrl;
        this.pageType       = pageType;
        this.productId      = productId;
        this.amsProductId   = amsProductId;
        this.outlet         = outlet;
        this.promoInfo      = promoInfo;
        this.screen         = screen;
        this.campaigns      = campaigns;
        this.brandId        = brandId;
        this.categoryId     = categoryId;
        this.bitmapLoaded = false;
        this.bitmap = null;
        this.heightFrom = heightFrom;
        this.heightTo = heightTo;
        this.frame = frame;
        this.color = color;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.coordinateId = coordinateId;
        this.sort = sort;
        this.staffId = staffId;
    }

    /** キャンペーンJSONから CampaignItem を取得する */
    private static List parseCampaigns(JSONObject campaign, Map params) {
        // Returns null, not an empty list, for a missing campaign object, a missing or non-array
        // details value, or a zero-length array.
        if (campaign == null) {
            return null;
        }
        JSONArray details = campaign.optJSONArray("details");
        if (details == null) {
            return null;
        }
        int count = details.length();
        if (count == 0) {
            return null;
        }
        List campaigns = new ArrayList();
        for (int index = 0; index < count; index++) {
            // optJSONObject yields null for entries that are not objects, and that null is still
            // passed to DetailSection.create. Entries it rejects with null are skipped, so three
            // details with one rejected give a list of two.
            JSONObject campaignObj = details.optJSONObject(index);
            DetailSection entity = DetailSection.create(campaignObj, params);
            if (entity != null) {
                campaigns.add(entity);
            }
        }
        return campaigns;
    }

    /**
     * JSONObject から Banner を取得する
     */
    public static Banner parse(JSONObject json, Map params) {
        // A null input yields null instead of throwing, so callers can drop bad banners by
        // checking for null.
        if (json == null) {
            return null;
        }
        // bnri_id
        String bannerId = JsonUtils.optStringOrNull(json, "bnri_id");
        // A banner without a usable id or image is dropped as null, which also keeps the
        // constructor's null checks from throwing.
        if (bannerId == null || bannerId.isEmpty()) {
            return null;
        }
        // bnri_image_app_url
        String imageUrl = JsonUtils.optStringOrNull(json, "bnri_image_app_url");
        if (imageUrl == null || imageUrl.isEmpty()) {
            return null;
        }
        // bnri_description
        String description = JsonUtils.optStringOrNull(json, "bnri_description");
        // bnri_link_url
        String linkUrl = JsonUtils.optStringOrNull(json, "bnri_link_url");
        // page_type
        String pagetype = JsonUtils.optStringOrNull(json, "page_type");
        PageType pageType = PageType.fromKey(pagetype);
        // product_id
        String productId = JsonUtils.optStringOrNull(json, "product_id");
        // ams_product_id
        String amsProductId = JsonUtils.optStringOrNull(json, "ams_product_id");
        // outlet
        boolean outlet = json.optInt("outlet", 0) == 1; // outlet:1のときにtrue
        // pi
        String promoInfo = JsonUtils.optStringOrNull(json, "pi");
        // screen
        String screen = JsonUtils.optStringOrNull(json, "screen");
        // campaign
        List campaigns = parseCampaigns(json.optJSONObject("campaign"), params);
        // label
        String brandId;
        String categoryId;
        JSONObject label = json.optJSONObject("event_manual");
        // When event_manual exists, both ids come only from it, even if absent there, and the root
        // keys are ignored. For example, {event_manual:{}, brand_id:"b1"} gives a null brand id.
        if (label != null) {
            // ※ event_manual があればそこから、なければ直下から brand_id と category_id を取得する。
            brandId = JsonUtils.optStringOrNull(label, "brand_id");
            categoryId = JsonUtils.optStringOrNull(label, "category_id");
        } else {
            brandId = JsonUtils.optStringOrNull(json, "brand_id");
            categoryId = JsonUtils.optStringOrNull(json, "category_id");
        }
        // isNull is true both for a missing key and for JSON null, giving null; otherwise optInt
        // reads the number and falls back to 0 when it cannot.
        Integer heightFrom = json.isNull("height_from") ? null : json.optInt("height_from", 0);
        // Zero and negatives count as unset: 0 or -5 become null, while 320 stays 320.
        heightFrom = heightFrom != null && heightFrom <= 0 ? null : heightFrom;
        Integer heightTo = json.isNull("height_to") ? null : json.optInt("height_to", 0);
        heightTo = heightTo != null && heightTo <= 0 ? null : heightTo;
        String frame = JsonUtils.optStringOrNull(json, "frame");
        String color = JsonUtils.optStringOrNull(json, "color");
        String dateFromStr = JsonUtils.optStringOrNull(json, "date_from");
        // Only a string of exactly 19 characters reaches DateUtils.parseDefault; any other length
        // gives null without parsing.
        Date dateFrom = (dateFromStr != null && dateFromStr.length() == 19) ? DateUtils.parseDefault(dateFromStr) : null;
        String dateToStr = JsonUtils.optStringOrNull(json, "date_to");
        Date dateTo = (dateToStr != null && dateToStr.length() == 19) ? DateUtils.parseDefault(dateToStr) : null;
        String coordinateId = JsonUtils.optStringOrNull(json, "coordinate_id");
        String staffId = JsonUtils.optStringOrNull(json, "staff_id");
        String sort = JsonUtils.optStringOrNull(json, "sort");
        // staffId comes before sort here, matching the constructor's parameter order. Both are
        // Strings, so swapping them would compile and silently exchange the values.
        return new Banner(bannerId, imageUrl, description, linkUrl, pageType, productId, amsProductId, outlet, promoInfo, screen, campaigns, brandId, categoryId, heightFrom, heightTo, frame, color, dateFrom, dateTo, coordinateId, staffId, sort);
    }

    /**
     * Drops the image and resets the flag together, so isBitmapLoaded and getBitmap stay
     * consistent.
     */
    public void clearBitmap() {
        this.bitmap = null;
        this.bitmapLoaded = false;
    }

    public void setBitmap(Bitmap bitmap) {
        // Null is rejected with NullPointerException, so a true loaded flag always comes with a
        // non-null bitmap; clearBitmap is the way to unset it.
        Objects.requireNonNull(bitmap);
        this.bitmap = bitmap;
        this.bitmapLoaded = true;
    }

    // プロパティ
    public String getBannerId() {
        return this.bannerId;
    }
    public String getDescription() {
        return this.description;
    }
    public Bitmap getBitmap() {
        return this.bitmap;
    }
    /**
     * Returns the brand id (taken from event_manual or the root, as parse decided), not a separate
     * label value.
     */
    public String getLabel() {
        return this.brandId;
    }
    public String getCategoryId() {
        return this.categoryId;
    }
    public String getColor() {
        return this.color;
    }
    public String getCoordinateId() {
        return this.coordinateId;
    }
    public Date getDateFrom() {
        return this.dateFrom;
    }
    public Date getDateTo() {
        return this.dateTo;
    }
    public String getFrame() {
        return this.frame;
    }
    public Integer getHeightFrom() {
        return this.heightFrom;
    }
    public Integer getHeightTo() {
        return this.heightTo;
    }
    public String getImageUrl() {
        return this.imageUrl;
    }
    public PageType getPageType() {
        return this.pageType;
    }
    public String getPromoInfo() {
        return this.promoInfo;
    }
    public String getLinkUrl() {
        return this.linkUrl;
    }
    /**
     * Prefixes ApiEndpoints.urlWebStore to linkUrl by plain concatenation and adds no separator,
     * so the link must carry its own leading slash if one is needed. A null or empty linkUrl gives
     * null.
     */
    public String getAbsoluteLinkUrl() {
        if (linkUrl != null && !linkUrl.isEmpty()) {
            return String.format(Locale.US, "%s%s", ApiEndpoints.urlWebStore, linkUrl);
        }
        return null;
    }
    public String getProductId() {
        return this.productId;
    }
    public String getScreen() {
        return this.screen;
    }
    /**
     * May be null; this is the stored list itself, so changes made by a caller show in this
     * banner.
     */
    public List getCampaigns() {
        return this.campaigns;
    }
    public String getSort() {
        return this.sort;
    }
    public String getStaffId() {
        return this.staffId;
    }

    public boolean isBitmapLoaded() {
        return this.bitmapLoaded;
    }

    public boolean isOutlet() {
        return outlet;
    }
}
