package app.fragment2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.JsonUtils;
import app.common.Logger;

/**
 * Process-wide cache of the last notice list, split into category arrays by notice_type; every
 * notice with a message is also kept in allNotices.
 */
public class NoticeStore {
    private static NoticeStore instance;
    private JSONArray allNotices = new JSONArray();
    private JSONArray coordinateNotices = new JSONArray();
    private JSONArray newNotices = new JSONArray();
    private JSONArray saleNotices = new JSONArray();
    private JSONArray stockNotices = new JSONArray();
    /**
     * A true value makes loadNoticesThen fetch the list again; it is set back to false after a
     * successful parse.
     */
    private Boolean loaded = false;

    /**
     * Only creation of the instance is synchronized; the arrays are later replaced without
     * locking.
     */
    public static synchronized NoticeStore getInstance() {
        if (instance == null) {
            instance = new NoticeStore();
        }
        return instance;
    }

    public Boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(Boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Notices with no "opened" field count as unopened; non-object entries are skipped.
     */
    private int countUnopened(JSONArray notices) {
        int count = 0;
        for (int i = 0; i < notices.length(); i++) {
            JSONObject notice = notices.optJSONObject(i);
            if (notice != null && notice.optInt("opened", 0) != 1) {
                count++;
            }
        }
        return count;
    }

    // Collects the ids of unopened notices; a non-null limit stops at that index.
    private List collectNoticeIds(JSONArray notices, Integer limit) {
        List ids = new ArrayList();
        // limit counts notices, not ids: with limit 2 and two notices of three unopened ids each,
        // six ids come back. A limit at or past the length, or a negative one, returns everything.
        for (int i = 0; i < notices.length(); i++) {
            if (limit != null) {
                if (i == limit.intValue()) {
                    return ids;
                }
            }
            JSONObject notice = notices.optJSONObject(i);
            if (notice != null) {
                // An id list takes precedence; notice_id is read only when notice_id_list is
                // absent.
                JSONArray idList = notice.optJSONArray("notice_id_list");
                if (idList != null) {
                    for (int j = 0; j < idList.length(); j++) {
                        String noticeId = JsonUtils.optStringOrNull(idList, j);
                        if (noticeId != null) {
                            if (!noticeId.isEmpty()) {
                                if (notice.optInt("opened", 0) != 1) {
                                    ids.add(noticeId);
                                }
                            }
                        }
                    }
                } else if (!notice.isNull("notice_id")) {
                    String noticeId = JsonUtils.optStringOrNull(notice, "notice_id");
                    if (noticeId != null) {
                        if (!noticeId.isEmpty()) {
                            if (notice.optInt("opened", 0) != 1) {
                                ids.add(noticeId);
                            }
                        }
                    }
                }
            }
        }
        return ids;
    }

    public void setNotices(JSONArray notices) {
        String message;
        // All buckets are replaced before parsing, so an exception mid-loop leaves only the
        // notices sorted so far, and a null argument leaves them all empty.
        this.allNotices = new JSONArray();
        this.saleNotices = new JSONArray();
        this.newNotices = new JSONArray();
        this.stockNotices = new JSONArray();
        this.coordinateNotices = new JSONArray();
        try {
            int length = notices.length();
            for (int i = 0; i < length; i++) {
                JSONObject notice = notices.optJSONObject(i);
                // Notices without a non-empty message are dropped from every bucket and from the
                // unread count.
                if (notice != null && (message = JsonUtils.optStringOrNull(notice, "message")) != null && !message.isEmpty()) {
                    this.allNotices.put(notice);
                    if (!notice.isNull("notice_type")) {
                        String noticeType = JsonUtils.optStringOrNull(notice, "notice_type");
                        if (noticeType != null && !noticeType.isEmpty()) {
                            switch (noticeType) {
                                case "notice":
                                case "sale":
                                case "member_stage_up":
                                    this.saleNotices.put(notice);
                                    break;
                                case "new":
                                case "preorder":
                                    this.newNotices.put(notice);
                                    break;
                                case "rearrival":
                                case "price_down":
                                case "little_stock":
                                case "reserve_to_sale_start":
                                case "sale_start":
                                case "reserve_start":
                                    this.stockNotices.put(notice);
                                    break;
                                case "update_coordinate":
                                    this.coordinateNotices.put(notice);
                                    break;
                                // Unknown types stay in allNotices only, so countAllUnread can
                                // exceed the sum of the four category counts.
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Returns the stored array itself, so changes made by callers are visible to the store.
     */
    public JSONArray getSaleNotices() {
        return this.saleNotices;
    }

    public JSONArray getNewNotices() {
        return this.newNotices;
    }

    public JSONArray getStockNotices() {
        return this.stockNotices;
    }

    public JSONArray getCoordinateNotices() {
        return this.coordinateNotices;
    }

    public List getCoordinateNoticeIds() {
        return collectNoticeIds(this.coordinateNotices, null);
    }

    public int countCoordinateNotices() {
        return countUnopened(this.coordinateNotices);
    }

    public List getCoordinateNoticeIds(int i) {
        return collectNoticeIds(this.coordinateNotices, Integer.valueOf(i));
    }

    public List getStockNoticeIds() {
        return collectNoticeIds(this.stockNotices, null);
    }

    public int countStockNotices() {
        return countUnopened(this.stockNotices);
    }

    public List getStockNoticeIds(int i) {
        return collectNoticeIds(this.stockNotices, Integer.valueOf(i));
    }

    public List getSaleNoticeIds() {
        return collectNoticeIds(this.saleNotices, null);
    }

    public int countSaleNotices() {
        return countUnopened(this.saleNotices);
    }

    public List getSaleNoticeIds(int i) {
        return collectNoticeIds(this.saleNotices, Integer.valueOf(i));
    }

    public List getNewNoticeIds() {
        return collectNoticeIds(this.newNotices, null);
    }

    public int countNewNotices() {
        return countUnopened(this.newNotices);
    }

    public List getNewNoticeIds(int i) {
        return collectNoticeIds(this.newNotices, Integer.valueOf(i));
    }

    public int countAllUnread() {
        return countUnopened(this.allNotices);
    }

    public JSONObject findNotice(String noticeId) {
        try {
            int length = this.allNotices.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = this.allNotices.getJSONObject(i);
                // A notice lacking notice_id makes getString throw, which ends the search with
                // null even if a later notice matches.
                if (jsonObject.getString("notice_id").equals(noticeId)) {
                    Logger.debug("getNotice", jsonObject.toString());
                    return jsonObject;
                }
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return null;
    }
}
