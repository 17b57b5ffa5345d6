/*
 * Holds one coupon campaign as plain strings taken from a map keyed by tag name. parse is the only
 * way to build it, and it accepts any map that has a non-empty campaignId, leaving every other
 * field null when its key is missing. Dates and flags are kept exactly as received, neither parsed
 * nor checked, so callers must interpret them.
 */
package app.product;

import java.io.Serializable;
import java.util.Map;

/**
 * One download coupon campaign of the coupon list reply. It travels inside
 * CouponCampaignResponse through a Bundle, so it is Serializable.
 */
public class CouponEntry implements Serializable {

    /**
     * Every field is a String, so default Java serialization covers the whole entry.
     */
    private final String campaignId;
    private final String campaignTitle;
    private final String campaignVewComment;
    private final String campaignPageUrl;
    /**
     * The publish and apply periods are stored as the raw date text of the reply, in whatever
     * format it arrived.
     */
    private final String publishStartDate;
    private final String publishEndDate;
    private final String publishValidFlg;
    private final String publishErrorCode;
    private final String couponCode;
    private final String applyStartDate;
    private final String applyEndDate;

    private CouponEntry(String campaignId, String campaignTitle, String campaignVewComment,
                        String campaignPageUrl, String publishStartDate, String publishEndDate,
                        String publishValidFlg, String publishErrorCode, String couponCode,
                        String applyStartDate, String applyEndDate) {
        this.campaignId = campaignId;
        this.campaignTitle = campaignTitle;
        this.campaignVewComment = campaignVewComment;
        this.campaignPageUrl = campaignPageUrl;
        this.publishStartDate = publishStartDate;
        this.publishEndDate = publishEndDate;
        this.publishValidFlg = publishValidFlg;
        this.publishErrorCode = publishErrorCode;
        this.couponCode = couponCode;
        this.applyStartDate = applyStartDate;
        this.applyEndDate = applyEndDate;
    }

    /**
     * Builds an entry from the values gathered under one couponCampaign element, keyed by tag
     * name. The values are copied, so the caller may clear the map. A campaign without an id
     * cannot be published, so it is rejected with null.
     */
    public static CouponEntry parse(Map data) {
        // Each value is cast to String, so a map holding another type under one of these keys
        // makes parse throw ClassCastException rather than return null.
        final String campaignId = (String) data.get("campaignId");
        if (campaignId == null || campaignId.isEmpty()) {
            return null;
        }
        // Keys absent from the map, such as a campaign without couponCode, simply become null
        // fields.
        return new CouponEntry(
                campaignId,
                (String) data.get("campaignTitle"),
                (String) data.get("campaignVewComment"),
                (String) data.get("campaignPageUrl"),
                (String) data.get("publishStartDate"),
                (String) data.get("publishEndDate"),
                (String) data.get("publishValidFlg"),
                (String) data.get("publishErrorCode"),
                (String) data.get("couponCode"),
                (String) data.get("applyStartDate"),
                (String) data.get("applyEndDate"));
    }

    /**
     * The getters return the stored strings unchanged; only getCampaignId is certain to be
     * non-null and non-empty, because parse checks it.
     */
    public String getCampaignId() { return campaignId; }
    public String getCampaignTitle() { return campaignTitle; }
    public String getCampaignVewComment() { return campaignVewComment; }
    public String getCampaignPageUrl() { return campaignPageUrl; }
    public String getPublishStartDate() { return publishStartDate; }
    public String getPublishEndDate() { return publishEndDate; }
    public String getPublishValidFlg() { return publishValidFlg; }
    public String getPublishErrorCode() { return publishErrorCode; }
    public String getCouponCode() { return couponCode; }
    public String getApplyStartDate() { return applyStartDate; }
    public String getApplyEndDate() { return applyEndDate; }
}
