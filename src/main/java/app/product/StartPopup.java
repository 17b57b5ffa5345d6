/*
 * Parses start-up popup definitions from a JSON array and links coupon popups to the popups that
 * point to them. parseList runs parse on each element. A popup with a coupon code but no
 * coupon_next_start_popup_id is set aside as a follow-up candidate; the rest form the returned
 * list. Each candidate is then stored in the nextPopup field of the first returned popup whose
 * next id equals the candidate's popup id, so candidates reach callers only through getNextPopup.
 * nextPopup is the only field that changes after construction; the predicates at the end interpret
 * display_num_type, status and target_kbn.
 */
package app.product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.JsonUtils;

public class StartPopup implements Serializable {
    private final String popupId;
    private final String popupName;
    private final String displayType;
    private final String status;
    private final String image1Url;
    private final int image1Width;
    private final int image1Height;
    private final String text1;
    private final String text2;
    private final String image2Url;
    private final int image2Width;
    private final int image2Height;
    private final String linkText;
    private final String targetKbn;
    private final String targetId;
    private final String sortType;
    private final String couponCode;
    private final String couponCode2;
    private final String couponNextPopupId;
    private final String banner;
    /**
     * Set only by parseList, and null when no candidate matched. Candidates never get a nextPopup
     * of their own, so a chain is at most one step long.
     */
    private StartPopup nextPopup;

    private StartPopup(String popupId,
                       String popupName,
                       String displayType,
                       String status,
                       String image1Url,
                       int image1Width,
                       int image1Height,
                       String text1,
                       String text2,
                       String image2Url,
                       int image2Width,
                       int image2Height,
                       String linkText,
                       String targetKbn,
                       String targetId,
                       String sortType,
                       String couponCode,
                       String couponCode2,
                       String couponNextPopupId,
                       String banner) {
        this.popupId            = popupId;
        this.popupName          = popupName;
        this.displayType        = displayType;
        this.status             = status;
        this.image1Url          = image1Url;
        this.image1Width        = image1Width;
        this.image1Height       = image1Height;
        this.text1              = text1;
        this.text2              = text2;
        this.image2Url          = image2Url;
        this.image2Width        = image2Width;
        this.image2Height       = image2Height;
        this.linkText           = linkText;
        this.targetKbn          = targetKbn;
        this.targetId           = targetId;
        this.sortType           = sortType;
        this.couponCode         = couponCode;
        this.couponCode2        = couponCode2;
        this.couponNextPopupId  = couponNextPopupId;
        this.banner             = banner;
    }

    public static List parseList(JSONArray json) {
        // Two lists filled in array order: startPopups is returned, while nextPopups only supplies
        // linked follow-ups.
        List startPopups = new ArrayList();
        List nextPopups = new ArrayList();
        // Any exception in either pass discards all results and returns an empty list rather than
        // partial data. Examples are getJSONObject meeting a non-object element, or a null array.
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                // Elements that parse rejects (missing id, name or image1) are skipped silently.
                StartPopup popup = parse(jsonObject);
                if (popup != null) {
                    // クーポン付きで次のポップアップ指定がないものは、次に表示するポップアップの候補とする
                    String couponCode = popup.getCouponCode();
                    // coupon_code "C1" with no next id makes a candidate; "C1" with next id "7"
                    // stays a returned popup; no coupon code means a returned popup whatever the
                    // next id. coupon_code2 plays no part in this split.
                    if (couponCode != null && !couponCode.isEmpty() && popup.isCouponNextEmpty()) {
                        nextPopups.add(popup);
                    } else {
                        startPopups.add(popup);
                    }
                }
            }
            // 次のポップアップ情報をまとめる
            for (StartPopup nextPopup : (List<StartPopup>) nextPopups) {
                String nextId = nextPopup.getPopupId();
                if (nextId.isEmpty()) {
                    continue;
                }
                // Because of the break, only the first returned popup naming this id is linked. If
                // two candidates share an id, the later one in array order replaces the earlier
                // one on the same popup.
                for (StartPopup startPopup : (List<StartPopup>) startPopups) {
                    String popupId = startPopup.getCouponNextPopupId();
                    if (popupId == null || popupId.isEmpty()) {
                        continue;
                    }
                    if (popupId.equals(nextId)) {
                        startPopup.nextPopup = nextPopup;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            startPopups = new ArrayList();
        }
        return startPopups;
    }

    public static StartPopup parse(JSONObject jsonObject) {
        // Returns null for a null object, or when start_popup_id, start_popup_name or image1 is
        // missing or empty, so every popup built has those three.
        if (jsonObject == null) {
            return null;
        }
        String popupId = JsonUtils.optStringOrNull(jsonObject, "start_popup_id");
        String popupName = JsonUtils.optStringOrNull(jsonObject, "start_popup_name");
        String image1Url = JsonUtils.optStringOrNull(jsonObject, "image1");
        if (popupId == null || popupId.isEmpty()
                || popupName == null || popupName.isEmpty()
                || image1Url == null || image1Url.isEmpty()) {
            return null;
        }
        String displayType = JsonUtils.optStringOrNull(jsonObject, "display_num_type");
        String status = JsonUtils.optStringOrNull(jsonObject,"status");
        // Image sizes default to 0 when absent or not numeric.
        int image1Width = jsonObject.optInt("image1_width", 0);
        int image1Height = jsonObject.optInt("image1_height", 0);
        String text1 = JsonUtils.optStringOrNull(jsonObject, "text1");
        String text2 = JsonUtils.optStringOrNull(jsonObject, "text2");
        String image2Url = JsonUtils.optStringOrNull(jsonObject, "image2");
        int image2Width = jsonObject.optInt("image2_width", 0);
        int image2Height = jsonObject.optInt("image2_height", 0);
        String linkText = JsonUtils.optStringOrNull(jsonObject, "link_text");
        String targetKbn = JsonUtils.optStringOrNull(jsonObject,"target_kbn");
        String targetId = JsonUtils.optStringOrNull(jsonObject,"target_id");
        String sortType = JsonUtils.optStringOrNull(jsonObject, "sort_type");
        String couponCode = JsonUtils.optStringOrNull(jsonObject, "coupon_code");
        String couponCode2 = JsonUtils.optStringOrNull(jsonObject, "coupon_code2");
        String couponNextPopupId = JsonUtils.optStringOrNull(jsonObject, "coupon_next_start_popup_id");
        String banner = JsonUtils.optStringOrNull(jsonObject, "banner");

        return new StartPopup(
                popupId,
                popupName,
                displayType,
                status,
                image1Url,
                image1Width,
                image1Height,
                text1,
                text2,
                image2Url,
                image2Width,
                image2Height,
                linkText,
                targetKbn,
                targetId,
                sortType,
                couponCode,
                couponCode2,
                couponNextPopupId,
                banner
        );
    }

    /**
     * True for a null or empty coupon_next_start_popup_id; parseList uses it to pick follow-up
     * candidates.
     */
    public boolean isCouponNextEmpty() {
        return this.couponNextPopupId == null || this.couponNextPopupId.isEmpty();
    }

    public String getCouponCode() {
        return this.couponCode;
    }

    public String getCouponCode2() {
        return this.couponCode2;
    }

    public StartPopup getNextPopup() {
        return this.nextPopup;
    }

    public String getCouponNextPopupId() {
        return couponNextPopupId;
    }

    public String getImage1Url() {
        return image1Url;
    }

    public String getImage2Url() {
        return image2Url;
    }

    public String getBanner() {
        return this.banner;
    }

    public String getLinkText() {
        return this.linkText;
    }

    public String getSortType() {
        return sortType;
    }

    public String getPopupId() {
        return popupId;
    }

    public String getPopupName() {
        return this.popupName;
    }

    public String getStatus() {
        return this.status;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return this.text2;
    }

    /**
     * True only when target_kbn is exactly "banner"; null or empty give false.
     */
    public boolean isTargetBanner() {
        if (targetKbn == null || targetKbn.isEmpty()) {
            return false;
        }
        return targetKbn.equals("banner");
    }

    /**
     * Case-sensitive match on a display_num_type of "day_once"; null gives false.
     */
    public boolean isDayOnce() {
        return (displayType != null && displayType.equals("day_once"));
    }

    /**
     * Only "only_once" matches, so isDayOnce and isOnlyOnce are never both true.
     */
    public boolean isOnlyOnce() {
        return (displayType != null && displayType.equals("only_once"));
    }

    /**
     * True only when status equals "preview" exactly.
     */
    public boolean isPreview() {
        return (status != null && status.equals("preview"));
    }

    /**
     * Accepts exactly three target_kbn values, "manual", "product_group" and "banner"; any other
     * value, null or empty gives false.
     */
    public boolean isTargetSupported() {
        return (targetKbn != null && !targetKbn.isEmpty()) &&
                (targetKbn.equals("manual") || targetKbn.equals("product_group") || targetKbn.equals("banner"));
    }
}
