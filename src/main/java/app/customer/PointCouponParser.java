/*
 * Parses loyalty data. It turns a customer's point balance, with its expiring point groups and
 * coupons, into CustomerPoints from either XML or JSON, and it also reads shop coupons with their
 * details and a member stage from JSON. Each XML reader consumes one element and hands child
 * elements to a narrower reader: customer to campaignPointDto to group, and couponDto to
 * couponList. The JSON parsers mirror that structure with optJSONObject and optJSONArray lookups.
 * A group or coupon that lacks a required date or title is dropped from its list rather than
 * failing the whole result, but a missing customerCode discards the whole CustomerPoints.
 * pointExpireDate is parsed with the yyyyMMdd pattern, and every other date goes through
 * DateUtils.parseDefault.
 */
package app.customer;

import app.common.DateUtils;
import app.common.JsonUtils;
import xml.XmlParsingHelper;

import android.util.Xml;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract holder of static parse methods; the XML helpers and NAMESPACE come from
 * XmlParsingHelper.
 */
abstract public class PointCouponParser extends XmlParsingHelper
{
    /**
     * Built only by parseMemberStage, which guarantees a non-empty brandId and rankUpText and a
     * non-zero stage.
     */
    public static class MemberStage
    {
        private final String brandId;
        private final Integer stage;
        private final String rankUpText;

        private MemberStage(String brandId, Integer stage, String rankUpText)
        {
            this.brandId = brandId;
            this.stage = stage;
            this.rankUpText = rankUpText;
        }

        public String getBrandId()
        {
            return brandId;
        }

        public String getRankUpText()
        {
            return rankUpText;
        }
    }

    /**
     * One batch of points with its expiry. Both builders return null instead of creating one when
     * the expiry date did not parse, so expireDate is non-null, while amount defaults to 0.
     */
    public static class PointGroup
    {
        private final int amount;
        private final Date expireDate;

        private PointGroup(int amount, Date expireDate)
        {
            this.amount = amount;
            this.expireDate = expireDate;
        }

        public Date getExpireDate()
        {
            return expireDate;
        }

        public int getAmount()
        {
            return amount;
        }
    }

    /**
     * One coupon from couponDto. Both builders require a parsed limit date and a non-null title;
     * the JSON builder also rejects an empty title.
     */
    public static class CouponInfo
    {
        private final Date limitDate;
        private final String title;

        private CouponInfo(Date limitDate, String title)
        {
            this.limitDate = limitDate;
            this.title = title;
        }
    }

    /**
     * Built only by parseShopCoupon, with a parsed limit and a non-empty title. detail is null
     * when the JSON has no shop_coupon object.
     */
    static public class ShopCoupon implements Serializable {
        private final Date limit;
        private final String title;
        private final CouponDetail detail;

        private ShopCoupon(Date limit, String title, CouponDetail detail) {
            this.limit = limit;
            this.title = title;
            this.detail = detail;
        }

        // One second before the stored limit
        public Date getLimitDate() {
            // Works on a fresh Calendar in the default time zone, so the stored limit is not
            // modified. Example: a limit at 00:00:00 gives 23:59:59 on the previous day, because
            // Calendar.add rolls the day and larger fields over as needed.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(limit);
            calendar.add(Calendar.SECOND, -1);
            return calendar.getTime();
        }

        public String getTitle() {
            return title;
        }

        public CouponDetail getDetail() {
            return detail;
        }
    }

    /**
     * Fields come from a shop_coupon object. id and type are 0 rather than null when their keys
     * are missing, because parseShopCouponDetail reads them with optInt.
     */
    static public class CouponDetail implements Serializable {
        private final Integer id;
        private final String title;
        private final String code;
        private final Number type;
        private final Date validityFrom;
        private final Date validityTo;
        private final String imageUrl;
        private final String description;
        private final String brandId;

        private CouponDetail(Integer id, String title, String code, Number type, Date validityFrom,
                             Date validityTo, String imageUrl, String description, String brandId)
        {
            this.id = id;
            this.title = title;
            this.code = code;
            this.type = type;
            this.validityFrom = validityFrom;
            this.validityTo = validityTo;
            this.imageUrl = imageUrl;
            this.description = description;
            this.brandId = brandId;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public Integer getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Date getValidityFrom() {
            return validityFrom;
        }

        public Date getValidityTo() {
            return validityTo;
        }

        /**
         * True only when type's integer value is 1; a missing type (stored as 0) or a null type
         * gives false.
         */
        public boolean isTypeOne() {
            return type != null && type.intValue() == 1;
        }
    }

    /**
     * points is the currentPoint value reported by the source and is independent of the campaign
     * groups. coupons holds CouponInfo entries, and both parse paths supply non-null lists.
     */
    static public class CustomerPoints
    {
        private final String customerCode;
        private final int points;
        private final Date expireDate;
        private final List pointGroups;
        private final List coupons;

        private CustomerPoints(String customerCode, int points, Date expireDate, List pointGroups,
                               List coupons)
        {
            this.customerCode = customerCode;
            this.points = points;
            this.expireDate = expireDate;
            this.pointGroups = pointGroups;
            this.coupons = coupons;
        }

        public List getPointGroups()
        {
            return pointGroups;
        }

        /**
         * Sums the amounts of the campaign groups; for example, groups of 100 and 50 give 150, and
         * an empty list gives 0. The result is not related to getPoints, and every element must be
         * a PointGroup for the cast to succeed.
         */
        public int getTotalAmount()
        {
            int total = 0;
            Iterator ii = pointGroups.iterator();
            while (ii.hasNext()) {
                PointGroup group = (PointGroup) ii.next();
                total += group.getAmount();
            }
            return total;
        }

        public int getPoints()
        {
            return points;
        }

        public Date getExpireDate()
        {
            return expireDate;
        }
    }

    /**
     * Reads the customer element. Absent children leave defaults: currentPoint 0, expireDate null
     * and empty lists. A repeated campaignPointDto or couponDto replaces the list read earlier.
     */
    static private CustomerPoints readCustomer(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "customer");

        String customerCode = null;
        int currentPoint = 0;
        Date expireDate = null;
        List pointGroups = new ArrayList();
        List coupons = new ArrayList();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "customerCode":
                    customerCode = readText(parser);
                    break;
                case "currentPoint":
                    currentPoint = readInt(parser);
                    break;
                case "pointExpireDate":
                    // This date uses the compact yyyyMMdd pattern, unlike the group and coupon
                    // dates, which go through parseDefault.
                    expireDate = DateUtils.parseDate(readText(parser), "yyyyMMdd");
                    break;
                case "campaignPointDto":
                    pointGroups = readCampaignPoints(parser);
                    break;
                case "couponDto":
                    coupons = readCoupons(parser);
                    break;
                default:
                    skip(parser);
                    break;
                }
        }
        // customerCode is the only required field; a customer with zero points and no expiry date
        // is still returned.
        if (customerCode == null || customerCode.isEmpty()) {
            return null;
        }
        return new CustomerPoints(customerCode, currentPoint, expireDate, pointGroups, coupons);
    }

    /**
     * Reads one group element and returns null when expirationDate is missing or does not parse;
     * readCampaignPoints then leaves the group out.
     */
    static private PointGroup readPointGroup(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "group");

        int amount = 0;
        Date expireDate = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "expirationDate":
                    expireDate = DateUtils.parseDefault(readText(parser));
                    break;
                case "pointAmount":
                    amount = readInt(parser);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        if (expireDate == null) {
            return null;
        }
        return new PointGroup(amount, expireDate);
    }

    /**
     * optInt yields 0 when pointAmount is missing or not numeric, so such a group is kept with
     * amount 0 provided its date parses.
     */
    static private PointGroup parsePointGroup(JSONObject json) {
        int amount = json.optInt("pointAmount");
        Date expireDate = DateUtils.parseDefault(JsonUtils.optStringOrNull(json, "expirationDate"));
        if (expireDate == null) {
            return null;
        }
        return new PointGroup(amount, expireDate);
    }

    /**
     * Collects each valid group child in document order and skips any other child.
     */
    static private List readCampaignPoints(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "campaignPointDto");

        List list = new ArrayList();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("group")) {
                PointGroup group = readPointGroup(parser);
                if (group != null) {
                    list.add(group);
                }
            } else {
                skip(parser);
            }
        }
        return list;
    }

    /**
     * campaignPointDto.group may be a single object or an array. Example: {"group":
     * {"pointAmount": 10, "expirationDate": ...}} returns one group immediately. If that single
     * object lacks a usable date, optJSONArray returns null for an object, so the result is an
     * empty list.
     */
    static private List parseCampaignPointGroups(JSONObject json) {
        List pointGroups = new ArrayList();

        JSONObject campaignPointDto = json.optJSONObject("campaignPointDto");
        if (campaignPointDto == null) {
            return pointGroups;
        }
        JSONObject groupObject = campaignPointDto.optJSONObject("group");
        PointGroup pointGroup;
        if (groupObject != null) {
            pointGroup = parsePointGroup(groupObject);
            if (pointGroup != null) {
                pointGroups.add(pointGroup);
                return pointGroups;
            }
        }
        // "group" may also be an array of groups
        JSONArray groupArray = campaignPointDto.optJSONArray("group");
        if (groupArray == null) {
            return pointGroups;
        }
        for (int ii = 0; ii < groupArray.length(); ++ii) {
            JSONObject group = groupArray.optJSONObject(ii);
            if (group == null) {
                continue;
            }
            pointGroup = parsePointGroup(group);
            if (pointGroup != null) {
                pointGroups.add(pointGroup);
            }
        }
        return pointGroups;
    }

    /**
     * Reads one couponList element; the result is null unless both couponLimit parses and
     * couponTitle is present.
     */
    static private CouponInfo readCouponInfo(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "couponList");

        Date limitDate = null;
        String title = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "couponLimit":
                    limitDate = DateUtils.parseDefault(readText(parser));
                    break;
                case "couponTitle":
                    title = readText(parser);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // The XML path only rejects a null title, so an empty couponTitle still produces a
        // CouponInfo, whereas parseCouponInfo rejects it.
        if (limitDate == null || title == null) {
            return null;
        }
        return new CouponInfo(limitDate, title);
    }

    /**
     * Checks the limit date first, then requires a non-empty title.
     */
    static private CouponInfo parseCouponInfo(JSONObject json) {
        Date limitDate = DateUtils.parseDefault(JsonUtils.optStringOrNull(json, "couponLimit"));
        if (limitDate == null) {
            return null;
        }
        String title = JsonUtils.optStringOrNull(json, "couponTitle");
        if (title == null || title.isEmpty()) {
            return null;
        }
        return new CouponInfo(limitDate, title);
    }

    /**
     * Collects each valid couponList child of couponDto in order; invalid entries are dropped, not
     * reported.
     */
    static private List readCoupons(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "couponDto");

        List list = new ArrayList();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("couponList")) {
                CouponInfo info = readCouponInfo(parser);
                if (info != null) {
                    list.add(info);
                }
            } else {
                skip(parser);
            }
        }
        return list;
    }

    /**
     * couponList must be an array; a single object there makes optJSONArray return null, and the
     * method returns an empty list. This differs from campaignPointDto.group, which accepts either
     * form.
     */
    static private List parseCoupons(JSONObject json) {
        List list = new ArrayList();
        JSONObject couponDto = json.optJSONObject("couponDto");
        if (couponDto == null) {
            return list;
        }
        JSONArray couponList = couponDto.optJSONArray("couponList");
        if (couponList == null) {
            return list;
        }
        int length = couponList.length();
        for (int ii = 0; ii < length; ++ii) {
            JSONObject couponJson = couponList.optJSONObject(ii);
            if (couponJson == null) {
                continue;
            }
            CouponInfo info = parseCouponInfo(couponJson);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Only customerCode is required. currentPoint falls back to 0 through optInt, and expireDate
     * is whatever DateUtils.parseDate returns for a missing or malformed yyyyMMdd string.
     */
    static private CustomerPoints parseCustomerPoints(JSONObject json) {
        List pointGroups = new ArrayList();
        List couponList = new ArrayList();

        String customerCode = JsonUtils.optStringOrNull(json, "customerCode");
        if (customerCode == null || customerCode.isEmpty()) {
            return null;
        }
        int currentPoint = json.optInt("currentPoint");
        Date expireDate = DateUtils.parseDate(JsonUtils.optStringOrNull(json, "pointExpireDate"),
                "yyyyMMdd");
        pointGroups = parseCampaignPointGroups(json);
        couponList = parseCoupons(json);
        return new CustomerPoints(customerCode, currentPoint, expireDate, pointGroups, couponList);
    }

    /**
     * Requires a parsed limit and a non-empty title. The nested shop_coupon object is optional and
     * yields a null detail when it is absent.
     */
    static private ShopCoupon parseShopCoupon(JSONObject json) {
        Date limitDate = DateUtils.parseDefault(JsonUtils.optStringOrNull(json, "limit"));
        if (limitDate == null) {
            return null;
        }
        String title = JsonUtils.optStringOrNull(json, "title");
        if (title == null || title.isEmpty()) {
            return null;
        }
        CouponDetail detail = parseShopCouponDetail(json.optJSONObject("shop_coupon"));
        return new ShopCoupon(limitDate, title, detail);
    }

    /**
     * A null array gives an empty list. Non-object entries and coupons failing parseShopCoupon are
     * skipped, and the remaining coupons keep their array order.
     */
    static private List parseShopCouponList(JSONArray json) {
        List list = new ArrayList();
        if (json == null) {
            return list;
        }
        int length = json.length();
        for (int ii = 0; ii < length; ++ii) {
            JSONObject couponJson = json.optJSONObject(ii);
            if (couponJson == null) {
                continue;
            }
            ShopCoupon info = parseShopCoupon(couponJson);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Returns null when shop_coupon is absent. Otherwise it never rejects: string fields may be
     * null, dates may be unparsed, and id and type default to 0.
     */
    static private CouponDetail parseShopCouponDetail(JSONObject json) {
        if (json == null) {
            return null;
        }
        Integer id = json.optInt("id");
        String title = JsonUtils.optStringOrNull(json, "title");
        String code = JsonUtils.optStringOrNull(json, "code");
        Integer type = json.optInt("type");
        Date validityFrom = DateUtils.parseDefault(JsonUtils.optStringOrNull(json, "validity_from"));
        Date validityTo = DateUtils.parseDefault(JsonUtils.optStringOrNull(json, "validity_to"));
        String imageUrl = JsonUtils.optStringOrNull(json, "image_url");
        String description = JsonUtils.optStringOrNull(json, "description");
        String brandId = JsonUtils.optStringOrNull(json, "brand_id");
        return new CouponDetail(id, title, code, type, validityFrom, validityTo, imageUrl,
                description, brandId);
    }

    /**
     * Expects the points object at prams.point; if either level is missing or not an object, the
     * method returns null.
     */
    static public CustomerPoints parsePoints(JSONObject json) {
        JSONObject prams = json.optJSONObject("prams");
        if (prams == null) {
            return null;
        }
        JSONObject user = prams.optJSONObject("point");
        if (user == null) {
            return null;
        }
        return parseCustomerPoints(user);
    }

    /**
     * Returns null when coupon_list is missing or not an array, but an empty list when the array
     * exists with no usable coupons, so callers can tell the two cases apart.
     */
    static public List parseShopCoupons(JSONObject json) {
        JSONArray couponList = json.optJSONArray("coupon_list");
        if (couponList == null) {
            return null;
        }
        return parseShopCouponList(couponList);
    }

    /**
     * An empty src returns null before any parser is created. Parser and I/O errors are caught and
     * also produce null, as does a customer element without customerCode.
     */
    static public CustomerPoints parseCustomerXml(String src)
    {
        if (src.isEmpty()) {
            return null;
        }

        CustomerPoints customer = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(src));
            parser.nextTag();
            expectStartTag(parser, "customer");
            customer = readCustomer(parser);
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        return customer;
    }

    /**
     * Every field is required, and the method returns null at the first one that is missing.
     */
    static public MemberStage parseMemberStage(JSONObject json) {
        JSONObject object = json.optJSONObject("member_stage");
        if (object == null) {
            return null;
        }
        String brandId = JsonUtils.optStringOrNull(object, "brand_id");
        if (brandId == null || brandId.isEmpty()) {
            return null;
        }
        // optInt returns 0 for a missing or non-numeric stage, so 0 is treated the same as absent.
        int stage = object.optInt("stage");
        if (stage == 0) {
            return null;
        }
        String rankUpText = JsonUtils.optStringOrNull(object, "rank_up_text");
        if (rankUpText == null || rankUpText.isEmpty()) {
            return null;
        }
        return new MemberStage(brandId, stage, rankUpText);
    }
}
