package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the review service that the Bazaarvoice stand-in (stubs/java, BVSDK) asks:
 * GET /data/reviews.json?Filter=ProductId:{id}&Limit={n}&Offset={k} -> {"HasErrors": false,
 * "Errors": [], "TotalResults": all of the product, "Results": [one page of seed reviews]}.
 */
public class ReviewService extends StubService {

    ReviewService(StubData data) {
        super(data);
    }

    @Override
    StubResponse handle(StubRequest request) throws Exception {
        if (!request.path.equals("/data/reviews.json")) {
            return StubResponse.status(404, "unknown: " + request.path);
        }
        // Only the form ProductId:{id} is read here, while Bazaarvoice also takes operators such
        // as ProductId:eq:{id}, which this stub reads as the id eq:{id}.
        String filter = request.param("Filter", "");
        String productId = filter.startsWith("ProductId:") ? filter.substring("ProductId:".length()) : null;
        if (productId == null) {
            return StubResponse.json(new JSONObject().put("HasErrors", true)
                    .put("Errors", new JSONArray().put("Filter=ProductId:{id} is required")));
        }
        int limit = Math.max(0, request.intParam("Limit", 10));
        int offset = Math.max(0, request.intParam("Offset", 0));
        JSONArray results = new JSONArray();
        int total = 0;
        JSONArray reviews = data.list("reviews");
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject review = reviews.optJSONObject(i);
            if (!review.optString("ProductId").equals(productId)) {
                continue;
            }
            if (total >= offset && results.length() < limit) {
                results.put(review);
            }
            total++;
        }
        return StubResponse.json(new JSONObject().put("HasErrors", false).put("Errors", new JSONArray())
                .put("TotalResults", total).put("Results", results));
    }
}
