package stubs.server;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the EC servers: the member API (urlForEc), the web-cart API and the EC web pages
 * (webUrlForEc, otherUrlForEc, urlWebStore, urlForPassport, urlWebViewContract all point here).
 *
 * Member API, read by MemberApi and the app.customer parsers:
 *   POST {urlForEc}/ap/api/external/{name}, a form with apiKey (apiKeyForEc) and accessSource.
 *   Reply XML: <result><status>0</status>...data...</result> on success,
 *   <result><status>1</status><errorCode>E...</errorCode></result> when refused. Codes: E002 wrong
 *   login id or password, E003 no such member, E801 token not valid (MemberApi logs in again and
 *   repeats the call), E900 wrong apiKey. Calls for a member carry customerCode and token, the token
 *   that login gave. One public method per path, named "external_" + the path after
 *   /ap/api/external/ with "/" as "_" (favorite/add is external_favorite_add).
 * Web-cart API, read by CartApi (JSON; EC Basic credentials basicUserForEc / basicPasswordForEc):
 *   POST /ap/api/member/login {loginId, password} -> {hasInvalidField, failed, loginLocked,
 *   loginLocking, authorized}; a good login sets the session cookie STUBSESSION (Path=/).
 *   POST /ap/api/cart/add {slpId, num} and /ap/api/cartMultiple/addMultiple {data=[{slpId,num}..]}
 *   -> {success, message}; without a live session cookie success is false.
 * Web pages (GET): /cts/app/clicklogin.html?cpc=code[,subCode] (404 for an unknown coupon),
 *   /ap/cart/ (the session's cart), any other path a small page naming it.
 */
public class EcService extends StubService {

    static final String SESSION_COOKIE = "STUBSESSION";

    EcService(StubData data) {
        super(data);
    }

    @Override
    StubResponse handle(StubRequest request) throws Exception {
        String path = request.path;
        if (path.startsWith("/ap/api/external/")) {
            return memberApi(request, path.substring("/ap/api/external/".length()));
        }
        if (path.startsWith("/ap/api/")) {
            if (!hasBasic(request, "ec_basic_user", "ec_basic_password")) {
                return StubResponse.status(401, "Unauthorized").header("WWW-Authenticate", "Basic realm=\"ec\"");
            }
            return webApi(request, path.substring("/ap/api/".length()));
        }
        return page(request);
    }

    // ---- member API (XML) ----

    private StubResponse memberApi(StubRequest request, String name) throws Exception {
        Method method = handler("external_" + name.replace('/', '_'));
        if (method == null) {
            return StubResponse.status(404, "unknown member API: " + name);
        }
        if (!data.setting("ec_api_key").equals(request.param("apiKey"))) {
            return StubResponse.xml(error("E900"));
        }
        try {
            String payload = (String) invoke(method, request);
            return StubResponse.xml("<result><status>0</status>" + payload + "</result>");
        } catch (Refusal refusal) {
            return StubResponse.xml(error(refusal.code));
        }
    }

    private static String error(String code) {
        return new Xml().open("result").el("status", 1).el("errorCode", code).close("result").toString();
    }

    /** The member whose customerCode and token the call carries; E801 when the token is not its. */
    JSONObject member(StubRequest request) throws Refusal {
        String customerCode = request.param("customerCode");
        String owner = data.customerForToken(request.param("token"));
        if (customerCode == null || owner == null || !owner.equals(customerCode)) {
            throw new Refusal("E801", "token is not valid");
        }
        return data.memberByCode(customerCode);
    }

    /** login {loginId, password}: checks the password and hands out a new token. */
    public String external_login(StubRequest request) throws Refusal {
        JSONObject member = data.member(request.param("loginId"));
        if (member == null || !member.optString("password").equals(request.param("password"))) {
            throw new Refusal("E002", "wrong login id or password");
        }
        String customerCode = member.optString("customer_code");
        return new Xml().open("customer")
                .el("customerCode", customerCode)
                .el("token", data.issueToken(customerCode))
                .el("bounceError", member.optInt("bounce_error"))
                .close("customer").toString();
    }

    /** selectUser {customerCode, token}: the member's profile. */
    public String external_selectUser(StubRequest request) throws Refusal {
        JSONObject member = member(request);
        JSONObject address = member.optJSONObject("address");
        Xml xml = new Xml().open("customer")
                .el("customerCode", member.optString("customer_code"))
                .el("extCustomerCode", member.optString("ext_customer_code"))
                .open("priceMemberGroups");
        for (String group : StubData.strings(member.optJSONArray("price_member_groups"))) {
            xml.el("priceGroup", group);
        }
        xml.close("priceMemberGroups")
                .el("email", member.optString("login_id"))
                .el("familyName", member.optString("family_name"))
                .el("givenName", member.optString("given_name"))
                .el("familyNameKana", member.optString("family_name_kana"))
                .el("givenNameKana", member.optString("given_name_kana"))
                .el("pointcardNo", member.optString("pointcard_no"))
                .el("birthday", member.optString("birthday"))
                .open("address");
        for (String field : new String[] { "zip", "pref", "city", "addressNumber", "building", "tel" }) {
            xml.el(field, address == null ? "" : address.optString(field));
        }
        return xml.close("address").close("customer").toString();
    }

    /** selectPoint {customerCode, token}: points, point groups and coupons of the member. */
    public String external_selectPoint(StubRequest request) throws Refusal {
        JSONObject member = member(request);
        JSONObject points = member.optJSONObject("points");
        Xml xml = new Xml().open("customer")
                .el("customerCode", member.optString("customer_code"))
                .el("currentPoint", points.optInt("current"))
                .el("pointExpireDate", points.optString("expire_date"))
                .open("campaignPointDto");
        JSONArray groups = points.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            xml.open("group")
                    .el("expirationDate", groups.optJSONObject(i).optString("expirationDate"))
                    .el("pointAmount", groups.optJSONObject(i).optInt("pointAmount"))
                    .close("group");
        }
        xml.close("campaignPointDto").open("couponDto");
        for (String code : StubData.strings(member.optJSONArray("coupons"))) {
            JSONObject coupon = data.coupon(code);
            if (coupon != null) {
                xml.open("couponList")
                        .el("couponLimit", coupon.optString("limit"))
                        .el("couponTitle", coupon.optString("title"))
                        .close("couponList");
            }
        }
        return xml.close("couponDto").close("customer").toString();
    }

    /** selectLoginId {customerCode = e-mail or phone}: the member's login id; E003 when none. */
    public String external_selectLoginId(StubRequest request) throws Refusal {
        String key = request.param("customerCode", "");
        JSONArray members = data.list("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            JSONObject address = member.optJSONObject("address");
            if (key.equals(member.optString("login_id")) || key.equals(member.optString("customer_code"))
                    || address != null && key.equals(address.optString("tel"))) {
                return new Xml().open("customer").el("loginId", member.optString("login_id")).close("customer").toString();
            }
        }
        throw new Refusal("E003", "no such member");
    }

    // ---- web-cart API (JSON) ----

    private StubResponse webApi(StubRequest request, String name) throws Exception {
        switch (name) {
            case "member/login":
                return webLogin(request);
            case "cart/add": {
                JSONArray lines = new JSONArray().put(new JSONObject()
                        .put("slpId", request.param("slpId", "")).put("num", request.param("num", "")));
                return StubResponse.json(addToCart(request, lines));
            }
            case "cartMultiple/addMultiple":
                return StubResponse.json(addToCart(request, new JSONArray(request.param("data", "[]"))));
            default:
                return StubResponse.status(404, "unknown web API: " + name);
        }
    }

    private StubResponse webLogin(StubRequest request) throws Exception {
        String loginId = request.param("loginId", "");
        String password = request.param("password", "");
        JSONObject reply = new JSONObject()
                .put("hasInvalidField", loginId.isEmpty() || password.isEmpty())
                .put("failed", false)
                .put("loginLocked", false)
                .put("loginLocking", false);
        JSONObject member = data.member(loginId);
        boolean authorized = member != null && member.optString("password").equals(password);
        reply.put("authorized", authorized);
        StubResponse response = StubResponse.json(reply);
        if (authorized) {
            response.header("Set-Cookie", SESSION_COOKIE + "=" + data.openWebSession(member.optString("customer_code"))
                    + "; Path=/; HttpOnly");
        }
        return response;
    }

    /**
     * Adds the lines {slpId = variation id, num} to the cart of the session's member. Refused
     * without a live session, for an unknown item, a bad quantity or too little stock.
     */
    private JSONObject addToCart(StubRequest request, JSONArray lines) throws Exception {
        String customerCode = data.customerForWebSession(request.cookie(SESSION_COOKIE));
        if (customerCode == null) {
            return new JSONObject().put("success", false).put("message", "ログインしてください。");
        }
        JSONArray cart = data.cart(customerCode);
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String slpId = line.optString("slpId");
            JSONObject[] variation = data.variation(slpId);
            int num;
            try {
                num = Integer.parseInt(line.optString("num"));
            } catch (NumberFormatException e) {
                num = 0;
            }
            if (variation == null) {
                return new JSONObject().put("success", false).put("message", "商品が見つかりません。");
            }
            if (num <= 0) {
                return new JSONObject().put("success", false).put("message", "数量が正しくありません。");
            }
            int inCart = 0;
            for (int j = 0; j < cart.length(); j++) {
                if (cart.getJSONObject(j).optString("slpId").equals(slpId)) {
                    inCart += cart.getJSONObject(j).optInt("num");
                }
            }
            if (inCart + num > variation[2].optInt("stock")) {
                return new JSONObject().put("success", false).put("message", "在庫が不足しています。");
            }
        }
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            cart.put(new JSONObject().put("slpId", line.optString("slpId")).put("num", Integer.parseInt(line.optString("num"))));
        }
        return new JSONObject().put("success", true).put("message", "カートに追加しました。");
    }

    // ---- web pages ----

    private StubResponse page(StubRequest request) throws Exception {
        String path = request.path;
        if (path.equals("/cts/app/clicklogin.html")) {
            String cpc = request.param("cpc", "");
            JSONObject coupon = data.coupon(cpc.split(",")[0]);
            if (coupon == null) {
                return StubResponse.status(404, "unknown coupon");
            }
            return StubResponse.html("クーポン", "<h1>" + Xml.escape(coupon.optString("title")) + "</h1>");
        }
        if (path.equals("/ap/cart/") || path.equals("/ap/cart")) {
            String customerCode = data.customerForWebSession(request.cookie(SESSION_COOKIE));
            if (customerCode == null) {
                return StubResponse.html("カート", "<p>ログインしてください。</p>");
            }
            StringBuilder rows = new StringBuilder("<h1>カート</h1><ul>");
            JSONArray cart = data.cart(customerCode);
            for (int i = 0; i < cart.length(); i++) {
                JSONObject line = cart.getJSONObject(i);
                JSONObject[] variation = data.variation(line.optString("slpId"));
                rows.append("<li>").append(Xml.escape(variation[0].optString("product_name"))).append(' ')
                        .append(Xml.escape(variation[2].optString("size"))).append(" × ").append(line.optInt("num")).append("</li>");
            }
            return StubResponse.html("カート", rows.append("</ul>").toString());
        }
        return StubResponse.html(path, "<h1>" + Xml.escape(path) + "</h1>");
    }
}
