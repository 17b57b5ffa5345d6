/*
 * Parses a JSON page-link object into immutable navigation parameters: a page type, a required
 * url, and the same optional product, campaign, brand, height, date, coordinate, staff and sort
 * values a Banner carries. parse checks the url, maps page_type through Banner.PageType.fromKey,
 * and builds campaign entries through DetailSection.create. Each of those entries gets a parameter
 * map holding the url. Unlike Banner.parse, it reads brand_id and category_id only from the root
 * object and keeps no bitmap state.
 */
package app.product;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.DateUtils;
import app.common.JsonUtils;

public class PageLink {
    private final Banner.PageType pageType;
    private final String url;
    private final String productId;
    private final boolean outlet;
    private final String promoInfo;
    private final String screen;
    private final List campaigns;
    private final String brandId;
    private final String categoryId;
    private final Integer heightFrom;
    private final Integer heightTo;
    private final String frame;
    private final String color;
    private final Date dateFrom;
    private final Date dateTo;
    private final String coordinateId;
    private final String staffId;
    private final String sort;

    /**
     * Private, so parse is the only way to create instances; no value is checked for null here.
     */
    private PageLink(
            Banner.PageType pageType,
            String url,
            String productId,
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
        this.pageType = pageType;
        this.url = url;
        this.productId = productId;
        this.outlet = outlet;
        this.promoInfo = promoInfo;
        this.screen = screen;
        this.campaigns = campaigns;
        this.brandId = brandId;
        this.categoryId = categoryId;
        this.heightFrom = heightFrom;
        this.heightTo = heightTo;
        this.frame = frame;
        this.color = color;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.coordinateId = coordinateId;
        this.staffId = staffId;
        this.sort = sort;
    }

    private static List parseCampaigns(JSONObject campaign, final String url) {
        // Same rules as Banner's version: a missing campaign object, a missing details array or a
        // zero-length one all give null instead of an empty list.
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
        List campaigns = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            JSONObject campaignObj = details.optJSONObject(index);
            // A new map is built for every entry, holding only "url" mapped to this link's url, so
            // DetailSection.create never shares a map between entries. The double-brace form makes
            // each map an anonymous HashMap subclass.
            Map params = new HashMap() {{
                put("url", url);
            }};
            DetailSection entity = DetailSection.create(campaignObj, params);
            // Entries DetailSection.create rejects are skipped, so once details had entries the
            // result can be empty but is never null.
            if (entity != null) {
                campaigns.add(entity);
            }
        }
        return campaigns;
    }

    public static PageLink parse(JSONObject json) {
        // A null input yields null rather than throwing.
        if (json == null) {
            return null;
        }
        // page_type
        String pagetype = JsonUtils.optStringOrNull(json, "page_type");
        // Computed before the url check; a missing or unknown page_type still yields BROWSER,
        // never null.
        Banner.PageType pageType = Banner.PageType.fromKey(pagetype);
        // url
        String url = JsonUtils.optStringOrNull(json, "url");
        // The url is the one required value: without it no PageLink is made, whatever else the
        // JSON holds.
        if (url == null || url.isEmpty()) {
            return null;
        }
        // product_id
        String productId = JsonUtils.optStringOrNull(json, "product_id");
        // outlet
        boolean outlet = json.optInt("outlet", 0) == 1; // outlet:1のときにtrue
        // pi
        String promoInfo = JsonUtils.optStringOrNull(json, "pi");
        // screen
        String screen = JsonUtils.optStringOrNull(json, "screen");
        // campaign
        List campaigns = parseCampaigns(json.optJSONObject("campaign"), url);
        // label
        String brandId = JsonUtils.optStringOrNull(json, "brand_id");
        // Both ids come straight from the root; an event_manual object, which Banner.parse
        // prefers, is not consulted here.
        String categoryId = JsonUtils.optStringOrNull(json, "category_id");
        // Missing, JSON null, zero, negative or unreadable heights all end up null:
        // {"height_from": 0} gives null, while 240 stays 240.
        Integer heightFrom = json.isNull("height_from") ? null : json.optInt("height_from", 0);
        heightFrom = heightFrom != null && heightFrom <= 0 ? null : heightFrom;
        Integer heightTo = json.isNull("height_to") ? null : json.optInt("height_to", 0);
        heightTo = heightTo != null && heightTo <= 0 ? null : heightTo;
        String frame = JsonUtils.optStringOrNull(json, "frame");
        String color = JsonUtils.optStringOrNull(json, "color");
        String dateFromStr = JsonUtils.optStringOrNull(json, "date_from");
        // Only 19-character strings are passed to DateUtils.parseDefault; others give null.
        Date dateFrom = (dateFromStr != null && dateFromStr.length() == 19) ? DateUtils.parseDefault(dateFromStr) : null;
        String dateToStr = JsonUtils.optStringOrNull(json, "date_to");
        Date dateTo = (dateToStr != null && dateToStr.length() == 19) ? DateUtils.parseDefault(dateToStr) : null;
        String coordinateId = JsonUtils.optStringOrNull(json, "coordinate_id");
        String staffId = JsonUtils.optStringOrNull(json, "staff_id");
        String sort = JsonUtils.optStringOrNull(json, "sort");
        // Argument order must match the constructor, where staffId comes before sort; both are
        // Strings, so a swap would still compile.
        return new PageLink(pageType, url, productId, outlet, promoInfo, screen, campaigns, brandId, categoryId, heightFrom, heightTo, frame, color, dateFrom, dateTo, coordinateId, staffId, sort);
    }

    public String getBrandId() {
        return brandId;
    }
    public String getCategoryId() {
        return categoryId;
    }
    public String getColor() {
        return color;
    }
    public String getCoordinateId() {
        return coordinateId;
    }
    public Date getDateFrom() {
        return dateFrom;
    }
    public Date getDateTo() {
        return dateTo;
    }
    public String getFrame() {
        return frame;
    }
    public Integer getHeightFrom() {
        return heightFrom;
    }
    public Integer getHeightTo() {
        return heightTo;
    }
    public Banner.PageType getPageType() {
        return pageType;
    }
    public String getProductId() {
        return productId;
    }
    public String getScreen() {
        return screen;
    }
    /**
     * Returns the stored list itself, or null when no campaign details were present.
     */
    public List getCampaigns() {
        return campaigns;
    }
    public String getSort() {
        return sort;
    }
    public String getStaffId() {
        return staffId;
    }
    public String getUrl() {
        return url;
    }
    public boolean isOutlet() {
        return outlet;
    }
}
