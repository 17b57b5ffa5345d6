package stubs.server;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the EC servers: the member API (urlForEc), the web-cart API and the EC web pages
 * (webUrlForEc, otherUrlForEc, urlWebStore, urlForPassport, urlWebViewContract all point here).
 *
 * Member API, read by MemberApi and the app.customer parsers:
 *   POST {urlForEc}/ap/api/external/{name}, a form with apiKey (apiKeyForEc) and accessSource.
 *   Reply XML: <result><status>0</status>...data...</result> on success,
 *   <result><status>1</status><errorCode>E...</errorCode></result> when refused. Codes: E001 invalid
 *   input, E002 wrong login id or password, E003 no such member, E004 no address for a postal code,
 *   E005 e-mail already registered, E801 token not valid (MemberApi logs in again and
 *   repeats the call), E900 wrong apiKey. Calls for a member carry customerCode and token, the token
 *   that login gave. One public method per path, named "external_" + the path after
 *   /ap/api/external/ with "/" as "_" (favorite/add is external_favorite_add).
 * Web-cart API, read by CartApi (JSON; EC Basic credentials basicUserForEc / basicPasswordForEc):
 *   POST /ap/api/member/login {loginId, password} -> {hasInvalidField, failed, loginLocked,
 *   loginLocking, authorized}; a good login sets the session cookie STUBSESSION (Path=/).
 *   POST /ap/api/cart/add {slpId, num} and /ap/api/cartMultiple/addMultiple {data=[{slpId,num}..]}
 *   -> {success, message}; without a live session cookie success is false.
 * Web pages (GET): /cts/app/clicklogin.html?cpc=code[,subCode] (404 for an unknown coupon; gives the
 *   coupon to the web session's member),
 *   /ap/cart/ (the session's cart); /ap/member/* and /cts/memberclub/ (the session member's
 *   pages, naming the member; without a session "ログインしてください。"); POST /ap/member/account/unregister (the resign form: the
 *   session's member resigns, 302 to urlForPassport/mb/resign.xhtml); /qr/{shop_id} (a shop's registration QR code: 302 to a page
 *   whose "callback" parameter carries shop_id), any other path a small page naming it.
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

    /**
     * selectSellingInfo {productId [, variationId, customerCode]}: the product's SKUs (variation
     * id, slp id = variation id, stock, prices) as SkuStatusResult.parseXml reads them, only the
     * one variation when variationId is given; E001 for an unknown product.
     */
    public String external_selectSellingInfo(StubRequest request) throws Refusal {
        JSONObject product = data.product(request.param("productId"));
        if (product == null) {
            throw new Refusal("E001", "no such product");
        }
        String only = request.param("variationId");
        int price = product.optInt("price");
        int enrolled = 0;
        JSONArray members = data.list("members");
        for (int i = 0; i < members.length(); i++) {
            for (String variationId : StubData.strings(members.optJSONObject(i).optJSONArray("favorite_variations"))) {
                enrolled += variationId.startsWith(product.optString("product_id")) ? 1 : 0;
            }
        }
        Xml xml = new Xml().open("item").el("productId", product.optString("product_id"))
                .el("favoriteEnrollment", enrolled).open("variations");
        JSONArray colors = product.optJSONArray("colors");
        for (int c = 0; c < colors.length(); c++) {
            JSONArray sizes = colors.optJSONObject(c).optJSONArray("sizes");
            for (int s = 0; s < sizes.length(); s++) {
                JSONObject size = sizes.optJSONObject(s);
                String variationId = size.optString("variation_id");
                if (only == null || only.equals(variationId)) {
                    xml.open("sku").el("variationId", variationId).el("slpId", variationId)
                            .el("stock", size.optInt("stock")).el("basicPrice", price)
                            .el("salePrice", product.isNull("sale_price") ? "" : String.valueOf(product.optInt("sale_price")))
                            .close("sku");
                }
            }
        }
        int sellPrice = product.isNull("sale_price") ? price : product.optInt("sale_price");
        return xml.close("variations").close("item").el("getPoint", sellPrice / 100).toString();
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

    /**
     * selectAddressByZip {zip}: the seed addresses of the postal code (zip_addresses, fields pref,
     * city, addressNumber, building as given). One match is an <address>; several are an empty
     * <address/> followed by <addresses>; E004 when the code has none.
     */
    public String external_selectAddressByZip(StubRequest request) throws Refusal {
        JSONObject zips = data.seed.optJSONObject("zip_addresses");
        JSONArray matches = zips == null ? null : zips.optJSONArray(request.param("zip", ""));
        if (matches == null || matches.length() == 0) {
            throw new Refusal("E004", "no address for the zip code");
        }
        if (matches.length() == 1) {
            return address(new Xml(), matches.optJSONObject(0)).toString();
        }
        Xml list = new Xml().open("addresses");
        for (int i = 0; i < matches.length(); i++) {
            address(list, matches.optJSONObject(i));
        }
        return "<address/>" + list.close("addresses");
    }

    private static Xml address(Xml xml, JSONObject address) {
        xml.open("address");
        for (String field : new String[] { "pref", "city", "addressNumber", "building" }) {
            if (address.has(field)) {
                xml.el(field, address.optString(field));
            }
        }
        return xml.close("address");
    }

    /**
     * registuser {email, password, familyName, givenName, familyNameKana, givenNameKana, gender,
     * birthday (yyyyMMdd), zip, pref, city, addressNumber, building, tel, activateShopId (optional,
     * a seed shop)}: adds a member, who can then log in with the e-mail and password, at the seed's
     * entry_stage; answers its customerCode and a token. E001 for a missing name, e-mail or password or an unknown shop,
     * E005 for an e-mail that is already a login id.
     */
    public String external_registuser(StubRequest request) throws Exception {
        String email = request.param("email", "");
        String password = request.param("password", "");
        String shopId = request.param("activateShopId");
        if (email.isEmpty() || password.isEmpty() || request.param("familyName", "").isEmpty()
                || request.param("givenName", "").isEmpty()
                || shopId != null && shopId.length() > 0 && !StubData.strings(shopIds()).contains(shopId)) {
            throw new Refusal("E001", "invalid input");
        }
        synchronized (data) {
            if (data.member(email) != null) {
                throw new Refusal("E005", "already registered");
            }
            JSONArray members = data.list("members");
            String number = String.format(java.util.Locale.US, "9%06d", members.length() + 1);
            String birthday = request.param("birthday", "");
            JSONObject member = new JSONObject()
                    .put("login_id", email).put("password", password)
                    .put("customer_code", "C" + number).put("ext_customer_code", "E" + number)
                    .put("pointcard_no", "800000" + number)
                    .put("family_name", request.param("familyName")).put("given_name", request.param("givenName"))
                    .put("family_name_kana", request.param("familyNameKana", ""))
                    .put("given_name_kana", request.param("givenNameKana", ""))
                    .put("birthday", birthday.length() == 8
                            ? birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-" + birthday.substring(6) : birthday)
                    .put("gender", request.param("gender", "")).put("bounce_error", 0)
                    .put("activate_shop_id", shopId == null ? "" : shopId)
                    .put("price_member_groups", new JSONArray())
                    .put("stage", new JSONObject(data.seed.getJSONObject("entry_stage").toString()))
                    .put("points", new JSONObject().put("current", 0).put("expire_date", "").put("groups", new JSONArray()))
                    .put("coupons", new JSONArray()).put("favorite_brands", new JSONArray())
                    .put("favorite_variations", new JSONArray());
            JSONObject address = new JSONObject();
            for (String field : new String[] { "zip", "pref", "city", "addressNumber", "building", "tel" }) {
                address.put(field, request.param(field, ""));
            }
            members.put(member.put("address", address));
            return new Xml().open("customer")
                    .el("customerCode", member.optString("customer_code"))
                    .el("token", data.issueToken(member.optString("customer_code")))
                    .close("customer").toString();
        }
    }

    private JSONArray shopIds() {
        JSONArray ids = new JSONArray();
        JSONArray shops = data.list("shops");
        for (int i = 0; i < shops.length(); i++) {
            ids.put(shops.optJSONObject(i).optString("shop_id"));
        }
        return ids;
    }

    /**
     * member/unBouncemail {customerCode, token, email}: the member's e-mail (its login id) becomes
     * the new address and no longer counts as bounced. E005 when another member has that login id.
     */
    public String external_member_unBouncemail(StubRequest request) throws Exception {
        JSONObject member = member(request);
        String email = request.param("email", "");
        synchronized (data) {
            JSONObject holder = data.member(email);
            if (holder != null && holder != member) {
                throw new Refusal("E005", "already registered");
            }
            member.put("login_id", email).put("bounce_error", 0);
        }
        return new Xml().open("customer").el("customerCode", member.optString("customer_code")).close("customer").toString();
    }

    // ---- download coupons and hold requests (J15) ----

    /** The seed coupon whose download campaign has that id, or null. */
    JSONObject downloadCoupon(String campaignId) {
        JSONArray coupons = data.list("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject download = coupons.optJSONObject(i).optJSONObject("download");
            if (download != null && download.optString("campaign_id").equals(campaignId)) {
                return coupons.optJSONObject(i);
            }
        }
        return null;
    }

    /** Why the member may not take the coupon now (E022 held, E024 outside the period), or null. */
    static String publishError(JSONObject member, JSONObject coupon) {
        JSONObject download = coupon.optJSONObject("download");
        String now = AppsService.now(0);
        if (StubData.strings(member.optJSONArray("coupons")).contains(coupon.optString("coupon_code"))) {
            return "E022";
        }
        if (now.compareTo(download.optString("publish_start")) < 0 || now.compareTo(download.optString("publish_end")) > 0) {
            return "E024";
        }
        return null;
    }

    /**
     * btnDownCoupon/list {customerCode, token, productId}: the download-coupon campaigns for the
     * product (a coupon whose product_ids hold it, or an empty list for all), each with whether the
     * member may take it now (publishValidFlg 1, else 0 and publishErrorCode).
     */
    public String external_btnDownCoupon_list(StubRequest request) throws Refusal {
        JSONObject member = member(request);
        String productId = request.param("productId", "");
        Xml xml = new Xml().open("couponCampaigns");
        JSONArray coupons = data.list("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.optJSONObject(i);
            JSONObject download = coupon.optJSONObject("download");
            List<String> productIds = StubData.strings(coupon.optJSONArray("product_ids"));
            if (download == null || !productIds.isEmpty() && !productIds.contains(productId)) {
                continue;
            }
            String error = publishError(member, coupon);
            xml.open("couponCampaign")
                    .el("campaignId", download.optString("campaign_id"))
                    .el("campaignTitle", coupon.optString("title"))
                    .el("campaignVewComment", download.optString("comment"))
                    .el("campaignPageUrl", "/cts/coupon/" + download.optString("campaign_id") + "/")
                    .el("publishStartDate", download.optString("publish_start"))
                    .el("publishEndDate", download.optString("publish_end"))
                    .el("publishValidFlg", error == null ? 1 : 0)
                    .el("publishErrorCode", error == null ? "" : error)
                    .el("couponCode", coupon.optString("coupon_code"))
                    .el("applyStartDate", download.optString("publish_start"))
                    .el("applyEndDate", coupon.optString("limit"))
                    .close("couponCampaign");
        }
        return xml.close("couponCampaigns").toString();
    }

    /**
     * btnDownCoupon/publish {customerCode, token, couponCode = campaign id}: gives the member the
     * campaign's coupon (selectPoint lists it from then on); E025 for an unknown campaign, E022
     * when already held, E024 outside the period.
     */
    public String external_btnDownCoupon_publish(StubRequest request) throws Exception {
        JSONObject member = member(request);
        JSONObject coupon = downloadCoupon(request.param("couponCode"));
        if (coupon == null) {
            throw new Refusal("E025", "no such campaign");
        }
        String error = publishError(member, coupon);
        if (error != null) {
            throw new Refusal(error, "coupon not published");
        }
        if (!member.has("coupons")) {
            member.put("coupons", new JSONArray());
        }
        member.getJSONArray("coupons").put(coupon.optString("coupon_code"));
        return new Xml().open("coupon").el("couponCode", coupon.optString("coupon_code")).close("coupon").toString();
    }

    /**
     * registHoldRequest {customerCode, token, storeId, variationId, customerName,
     * customerNameKana, tel}: holds one item of the variation in a shop that takes holds and has it
     * in stock (the shop's stock goes down by one; the hold is kept in the member's
     * hold_requests); E003 for an unknown shop or variation, E010 when the shop takes no holds or
     * has none left, E011 for an empty name, kana or phone.
     */
    public String external_registHoldRequest(StubRequest request) throws Exception {
        JSONObject member = member(request);
        String variationId = request.param("variationId", "");
        JSONObject shop = null;
        JSONArray shops = data.list("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (shops.optJSONObject(i).optString("shop_id").equals(request.param("storeId"))) {
                shop = shops.optJSONObject(i);
            }
        }
        if (shop == null || data.variation(variationId) == null) {
            throw new Refusal("E003", "no such shop or item");
        }
        JSONObject stock = shop.optJSONObject("stock");
        if (!shop.optBoolean("hold_accept") || stock.optInt(variationId, 0) <= 0) {
            throw new Refusal("E010", "no hold possible");
        }
        String name = request.param("customerName", "");
        String kana = request.param("customerNameKana", "");
        String tel = request.param("tel", "");
        if (name.isEmpty() || kana.isEmpty() || tel.isEmpty()) {
            throw new Refusal("E011", "missing customer data");
        }
        stock.put(variationId, stock.optInt(variationId) - 1);
        if (!member.has("hold_requests")) {
            member.put("hold_requests", new JSONArray());
        }
        member.getJSONArray("hold_requests").put(shop.optString("shop_id") + " " + variationId);
        return new Xml().open("holdRequest")
                .el("holdLimitDays", 7)
                .el("customerName", name)
                .el("customerNameKana", kana)
                .el("tel", tel)
                .el("cardNo", member.optString("pointcard_no"))
                .close("holdRequest").toString();
    }

    /**
     * favorite/list {customerCode, token, variationIds=a,b,..}: those of the variations that are the
     * member's favourites (favorite_variations), all of them without variationIds, each as
     * <favoriteItem><productId/><variationId/></favoriteItem>.
     */
    public String external_favorite_list(StubRequest request) throws Refusal {
        JSONObject member = member(request);
        String asked = request.param("variationIds", "");
        java.util.List<String> askedIds = java.util.Arrays.asList(asked.split(","));
        Xml xml = new Xml().open("favoriteItems");
        for (String variationId : StubData.strings(member.optJSONArray("favorite_variations"))) {
            if (asked.isEmpty() || askedIds.contains(variationId)) {
                xml.open("favoriteItem")
                        .el("productId", variationId.substring(0, Math.min(11, variationId.length())))
                        .el("variationId", variationId)
                        .close("favoriteItem");
            }
        }
        return xml.close("favoriteItems").toString();
    }

    /** favorite/add {customerCode, token, variationId}: a known variation becomes a favourite; E001 unknown. */
    public String external_favorite_add(StubRequest request) throws Exception {
        return changeFavorite(request, true);
    }

    /** favorite/remove {customerCode, token, variationId}: the variation is no longer a favourite. */
    public String external_favorite_remove(StubRequest request) throws Exception {
        return changeFavorite(request, false);
    }

    private String changeFavorite(StubRequest request, boolean add) throws Exception {
        JSONObject member = member(request);
        String variationId = request.param("variationId", "");
        if (data.variation(variationId) == null) {
            throw new Refusal("E001", "unknown variation");
        }
        synchronized (data) {
            if (!member.has("favorite_variations")) {
                member.put("favorite_variations", new JSONArray());
            }
            JSONArray favorites = member.getJSONArray("favorite_variations");
            for (int i = favorites.length() - 1; i >= 0; i--) {
                if (favorites.optString(i).equals(variationId)) {
                    favorites.remove(i);
                }
            }
            if (add) {
                favorites.put(variationId);
            }
        }
        return new Xml().el("variationId", variationId).toString();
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

    /**
     * The registration QR code of a shop: /qr/{shop_id} of a seed shop redirects (302) to the
     * passport entry page, whose "callback" parameter is the shop's page urlWebStore/shop/entry?shop_id=..;
     * an unknown shop is 404.
     */
    private StubResponse shopQr(String shopId) throws Exception {
        if (!StubData.strings(shopIds()).contains(shopId)) {
            return StubResponse.status(404, "unknown shop");
        }
        String callback = StubServers.settings().get("getUrlWebStore") + "/shop/entry?shop_id=" + URLEncoder.encode(shopId, "UTF-8");
        return StubResponse.status(302, "").header("Location", StubServers.settings().get("getUrlForPassport")
                + "/mb/entry.xhtml?callback=" + URLEncoder.encode(callback, "UTF-8"));
    }

    private StubResponse page(StubRequest request) throws Exception {
        String path = request.path;
        if (path.equals("/cts/app/clicklogin.html")) {
            String cpc = request.param("cpc", "");
            JSONObject coupon = data.coupon(cpc.split(",")[0]);
            if (coupon == null) {
                return StubResponse.status(404, "unknown coupon");
            }
            // The link hands the coupon to the member of the web session.
            JSONObject member = data.memberByCode(data.customerForWebSession(request.cookie(SESSION_COOKIE)));
            if (member != null && !StubData.strings(member.optJSONArray("coupons")).contains(coupon.optString("coupon_code"))) {
                member.getJSONArray("coupons").put(coupon.optString("coupon_code"));
            }
            return StubResponse.html("クーポン", "<h1>" + Xml.escape(coupon.optString("title")) + "</h1>");
        }
        if (path.equals("/ap/member/account/unregister") && "POST".equals(request.method)) {
            String customerCode = data.customerForWebSession(request.cookie(SESSION_COOKIE));
            if (customerCode == null) {
                return StubResponse.html("退会", "<p>ログインしてください。</p>");
            }
            data.resign(customerCode);
            return StubResponse.status(302, "").header("Location", StubServers.settings().get("getUrlForPassport") + "/mb/resign.xhtml");
        }
        if (path.startsWith("/qr/")) {
            return shopQr(path.substring("/qr/".length()));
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
        if (path.equals("/ap/member/pointHistory") || path.equals("/ap/member/orderHistories")) {
            JSONObject member = data.memberByCode(data.customerForWebSession(request.cookie(SESSION_COOKIE)));
            return member == null ? StubResponse.html(path, "<p>ログインしてください。</p>")
                    : path.endsWith("pointHistory") ? pointHistory(member) : orderHistories(member);
        }
        if (path.startsWith("/ap/member/") || path.equals("/cts/memberclub/")) {
            // the member pages (account, address book, mail magazine, payment, resign, member club)
            JSONObject member = data.memberByCode(data.customerForWebSession(request.cookie(SESSION_COOKIE)));
            if (member == null) {
                return StubResponse.html(path, "<p>ログインしてください。</p>");
            }
            return StubResponse.html(path, "<h1>" + Xml.escape(path) + "</h1><p>"
                    + Xml.escape(member.optString("family_name") + " " + member.optString("given_name")) + " 様</p>");
        }
        return StubResponse.html(path, "<h1>" + Xml.escape(path) + "</h1>");
    }

    /** The web session member's points: the total and the limited-time point groups with their expiry. */
    private static StubResponse pointHistory(JSONObject member) {
        JSONObject points = member.optJSONObject("points");
        StringBuilder body = new StringBuilder("<h1>期間限定ポイント</h1><p>保有ポイント ")
                .append(String.format(java.util.Locale.US, "%,d", points.optInt("current"))).append("pt</p><ul>");
        JSONArray groups = points.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            body.append("<li>").append(String.format(java.util.Locale.US, "%,d", groups.optJSONObject(i).optInt("pointAmount")))
                    .append("pt ").append(Xml.escape(groups.optJSONObject(i).optString("expirationDate"))).append("まで</li>");
        }
        return StubResponse.html("期間限定ポイント", body.append("</ul>").toString());
    }

    /** The web session member's online orders (its purchases with an order_no). */
    private StubResponse orderHistories(JSONObject member) {
        StringBuilder body = new StringBuilder("<h1>注文履歴</h1><ul>");
        JSONArray purchases = member.optJSONArray("purchases");
        for (int i = 0; purchases != null && i < purchases.length(); i++) {
            JSONObject purchase = purchases.optJSONObject(i);
            JSONObject[] variation = data.variation(purchase.optString("variation_id"));
            if (purchase.has("order_no") && variation != null) {
                body.append("<li>").append(Xml.escape(purchase.optString("order_no"))).append(' ')
                        .append(Xml.escape(variation[0].optString("product_name"))).append(" × ").append(purchase.optInt("qty")).append("</li>");
            }
        }
        return StubResponse.html("注文履歴", body.append("</ul>").toString());
    }
}
