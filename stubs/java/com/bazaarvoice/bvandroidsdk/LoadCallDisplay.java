package com.bazaarvoice.bvandroidsdk;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for com.bazaarvoice.bvandroidsdk.LoadCallDisplay: one prepared review call. loadAsync
 * asks the review service, on a thread of its own,
 *   GET {bvsdk.url}/data/reviews.json?Filter=ProductId:{id}&Limit={limit}&Offset={offset}
 * whose reply is {"HasErrors":false, "TotalResults":n, "Results":[{"Id","ProductId","Rating",
 * "Title","ReviewText","UserNickname"}...]}, and answers the callback on the main thread.
 */
public class LoadCallDisplay<R extends ConversationsResponse> {
    private final BVSDK sdk;
    private final ReviewsRequest request;

    LoadCallDisplay(BVSDK sdk, ReviewsRequest request) {
        this.sdk = sdk;
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    public void loadAsync(final ConversationsDisplayCallback<R> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            try {
                ReviewResponse response = load();
                mainHandler.post(() -> callback.onSuccess((R) response));
            } catch (ConversationsException e) {
                mainHandler.post(() -> callback.onFailure(e));
            }
        }, "bvsdk-reviews");
        thread.setDaemon(true);
        thread.start();
    }

    private ReviewResponse load() throws ConversationsException {
        String base = sdk.getServiceUrl();
        if (base.isEmpty()) {
            throw new ConversationsException("no review service is configured (bvsdk.url)");
        }
        try {
            // The query carries only Filter, Limit and Offset, whereas the Bazaarvoice
            // Conversations API that the SDK calls also takes a passkey and an apiversion
            // parameter, which this stub never sends.
            URL url = new URL(String.format(Locale.US, "%s/data/reviews.json?Filter=%s&Limit=%d&Offset=%d",
                    base, URLEncoder.encode("ProductId:" + request.productId, "UTF-8"), request.limit, request.offset));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ConversationsException("review service answered " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            if (json.optBoolean("HasErrors")) {
                throw new ConversationsException(String.valueOf(json.optJSONArray("Errors")));
            }
            List<Review> reviews = new ArrayList<>();
            JSONArray results = json.optJSONArray("Results");
            if (results != null) {
                for (int i = 0; i < results.length(); i++) {
                    JSONObject item = results.optJSONObject(i);
                    if (item != null) {
                        reviews.add(new Review(item));
                    }
                }
            }
            return new ReviewResponse(reviews, json.optInt("TotalResults", reviews.size()));
        } catch (ConversationsException e) {
            throw e;
        } catch (Exception e) {
            throw new ConversationsException("review call failed: " + e.getMessage(), e);
        }
    }
}
