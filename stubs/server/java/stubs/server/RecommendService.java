package stubs.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the recommendation service behind RecommendApi (urlForSilverEgg).
 * GET /json/recommend?num&prod&cat&xcat&cust&cookie&spec&merch (values come URL-encoded twice, as
 * StoreApiClient.postMerch sends them) -> {"rqid": id, "items": [[item], ...]}, item =
 * {"id", "title", "brand_title", "cats", "img_url", "price"}: up to num seed products other than
 * prod, those of prod's category first; with spec for a staff page (xcat "staff") the staff members
 * ("staff_" ids, cats their brand code). GET /json/click?cref&prod -> {"result": "ok"}.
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
        if (request.path.equals("/json/click")) {
            return StubResponse.json(new JSONObject().put("result", "ok"));
        }
        if (!request.path.equals("/json/recommend")) {
            return StubResponse.status(404, "unknown: " + request.path);
        }
        int num = Math.max(1, request.intParam("num", 10));
        String productId = twice(request.param("prod"));
        List<String> excluded = new ArrayList<>();
        for (String value : request.params("xcat")) {
            excluded.add(twice(value));
        }
        JSONArray items = new JSONArray();
        if (excluded.contains("staff")) {
            JSONArray staff = data.list("staff");
            for (int i = 0; i < staff.length() && items.length() < num; i++) {
                JSONObject member = staff.optJSONObject(i);
                JSONObject brand = data.brand(member.optString("brand_id"));
                items.put(new JSONArray().put(new JSONObject()
                        .put("id", "staff_" + member.optString("staff_id"))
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
                        .put("id", product.optString("product_id"))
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
