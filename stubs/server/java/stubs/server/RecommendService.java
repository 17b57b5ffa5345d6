package stubs.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the recommendation service behind RecommendApi (urlForSilverEgg).
 * GET /json/recommend?num&prod&cat&xcat&cust&cookie&spec&merch (values come URL-encoded twice, as
 * StoreApiClient.getMerch sends them) -> {"rqid": id, "items": [[item], ...]}, item =
 * {"_id", "title", "brand_title", "cats", "img_url", "price", "ct_url"}: up to num seed products
 * other than prod, those of prod's category first (ct_url the item page, ending in the 10 digits of
 * the item code, as ProductSummary reads it); with cat "staff" (fetchStaffRecommend) the staff
 * members ("staff_" ids, cats their brand code). GET /click?cref&prod&spec -> {"result": "ok"},
 * kept in StubData.recommendClicks().
 */
public class RecommendService extends StubService {

    RecommendService(StubData data) {
        super(data);
    }

    private static String twice(String value) {
        return value == null ? null : StubRequest.decode(value);
    }

    @Override
    StubResponse handle(StubRequest request) throws Exception {
        if (request.path.equals("/click")) {
            data.recordRecommendClick(twice(request.param("spec")), twice(request.param("cref")), twice(request.param("prod")));
            return StubResponse.json(new JSONObject().put("result", "ok"));
        }
        if (!request.path.equals("/json/recommend")) {
            return StubResponse.status(404, "unknown: " + request.path);
        }
        int num = Math.max(1, request.intParam("num", 10));
        String productId = twice(request.param("prod"));
        List<String> categories = new ArrayList<>();
        for (String value : request.params("cat")) {
            categories.add(twice(value));
        }
        JSONArray items = new JSONArray();
        if (categories.contains("staff")) {
            JSONArray staff = data.list("staff");
            for (int i = 0; i < staff.length() && items.length() < num; i++) {
                JSONObject member = staff.optJSONObject(i);
                JSONObject brand = data.brand(member.optString("brand_id"));
                items.put(new JSONArray().put(new JSONObject()
                        .put("_id", "staff_" + member.optString("staff_id"))
                        .put("title", member.optString("name"))
                        .put("brand_title", brand == null ? "" : brand.optString("brand_name"))
                        .put("cats", new JSONArray().put(member.optString("brand_id")))
                        .put("img_url", StubServers.baseUrl() + "/cdn/staff/" + member.optString("staff_id") + ".png")
                        .put("price", member.optInt("height"))));
            }
        } else {
            JSONObject current = data.product(productId);
            String category = current == null ? null : current.optString("category_id");
            JSONArray products = data.list("products");
            List<JSONObject> ordered = new ArrayList<>();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.optJSONObject(i);
                    boolean sameCategory = product.optString("category_id").equals(category);
                    if (product.optString("product_id").equals(productId) || sameCategory != (pass == 0)) {
                        continue;
                    }
                    ordered.add(product);
                }
            }
            for (JSONObject product : ordered) {
                if (items.length() >= num) {
                    break;
                }
                JSONObject brand = data.brand(product.optString("brand_id"));
                items.put(new JSONArray().put(new JSONObject()
                        .put("_id", product.optString("product_id"))
                        .put("ct_url", StubServers.baseUrl() + "/ec/ap/item/i/m/" + product.optString("product_id").substring(1))
                        .put("title", product.optString("product_name"))
                        .put("brand_title", brand == null ? "" : brand.optString("brand_name"))
                        .put("cats", new JSONArray().put(product.optString("category_id")))
                        .put("img_url", StubServers.baseUrl() + "/cdn/product/" + product.optString("product_id") + ".png")
                        .put("price", product.optInt("price"))));
            }
        }
        return StubResponse.json(new JSONObject()
                .put("rqid", twice(request.param("spec", "rq")) + "-" + Long.toHexString(System.nanoTime()))
                .put("items", items));
    }
}
