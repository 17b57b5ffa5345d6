package app.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of user_login. build() logs in the app user alone (a guest, or the one saved before);
 * withCredentials() logs in a member: its login id, its member code and its point card number, as
 * the EC member API gave them.
 */
public abstract class LoginParams {

    /**
     * useSaved: the saved app user is to be used again ("1"); otherwise the server hands out a
     * new one. A null or empty user id is left out.
     */
    public static Map<String, Object> build(String userId, boolean useSaved) {
        Map<String, Object> params = new LinkedHashMap<>();
        if (userId != null && !userId.isEmpty()) {
            params.put("user_id", userId);
        }
        params.put("use_saved", useSaved ? "1" : "0");
        return params;
    }

    public static Map<String, Object> withCredentials(String loginId, String extCustomerCode, String pointcardNo, boolean useSaved) {
        Map<String, Object> params = build(null, useSaved);
        params.put("login_id", loginId);
        params.put("ext_customer_code", extCustomerCode);
        params.put("pointcard_no", pointcardNo);
        return params;
    }
}
