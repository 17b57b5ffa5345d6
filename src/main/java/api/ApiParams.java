package api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters of the apps-API keys sent from the launch intent.
 */
public abstract class ApiParams {

    /**
     * get_push_utm_params: the notice id and the "sended" value of the opened push. A null value
     * is left out of the query.
     */
    public static Map<String, Object> pushUtmParams(String noticeId, String sended) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("notice_id", noticeId);
        params.put("sended", sended);
        return params;
    }
}
