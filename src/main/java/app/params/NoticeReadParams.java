package app.params;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters of set_notice_read: the notice ids to mark as read, sent as notice_ids[]=id.
 */
public abstract class NoticeReadParams {

    public static Map<String, Object> build(List noticeIds) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("notice_ids", new ArrayList<Object>(noticeIds));
        return params;
    }
}
