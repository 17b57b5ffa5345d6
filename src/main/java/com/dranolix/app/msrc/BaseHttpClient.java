/*
 * Wraps one shared OkHttp client for asynchronous GET, form POST and image downloads, whose
 * results come back through ResponseCallback on the main thread. The client and the main-thread
 * Handler live in static fields that the first construction sets, so every subclass instance sends
 * through the same client and cookie jar. Helpers turn raw maps into headers, form bodies and
 * query strings, skipping entries they can't use. The execute and load methods enqueue the call;
 * their callbacks read the response on an OkHttp thread and post the outcome to the main Handler.
 */
package com.dranolix.app.msrc;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.config.LoggingInterceptor;

public class BaseHttpClient
{
  private static final MediaType textPlainType = MediaType.parse("text/plain; charset=utf-8");
  private static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
  private static final MediaType imageJpegType = MediaType.parse("image/jpg");

  /**
   * Set by the timeout constructor, which getInstance runs only while instance is null, so timeout
   * arguments given after that have no effect.
   */
  private static OkHttpClient httpClient;
  private static BaseHttpClient instance = null;
  /**
   * Bound to the main Looper, so every ResponseCallback method posted through it runs on the UI
   * thread.
   */
  private static Handler mainHandler;

  /**
   * Receives each outcome: onSuccess with the body text of a 2xx GET or POST, onBitmap with the
   * decoded image (possibly null) from loadBitmap, and onError with an exception message or
   * "Failed".
   */
  public interface ResponseCallback {
    public void onSuccess(String response);

    public void onError(String message);

    public void onBitmap(Bitmap bmp);
  }

  /**
   * Subclass constructors reach here through super(); it does not configure this object but makes
   * sure the shared static client exists, creating it with 60-second timeouts on first use.
   */
  protected BaseHttpClient() {
    getDefaultInstance();
  }

  /**
   * Replaces the static client and Handler, so the change applies to every existing instance; all
   * three timeouts are in seconds.
   */
  protected BaseHttpClient(long connectTimeout, long readTimeout, long writeTimeout) {
    httpClient = new OkHttpClient
    .Builder()
    .addInterceptor(new LoggingInterceptor())
    .cookieJar(new WebViewCookieJar())
    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
    .readTimeout(readTimeout, TimeUnit.SECONDS)
    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
    .build();

    mainHandler = new Handler(Looper.getMainLooper());
  }

  static Handler getMainHandler() {
    return mainHandler;
  }

  /**
   * Keeps the cookies in the WebView cookie store, so a session that a login response sets is
   * carried by the later calls and by the web pages, and a logout that clears it ends both.
   */
  private static class WebViewCookieJar implements CookieJar {
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
      CookieManager cookieManager = CookieManager.getInstance();
      for (Cookie cookie : cookies) {
        // Each cookie is written in Set-Cookie form under the response URL, so the cookie store
        // applies its domain and path attributes.
        cookieManager.setCookie(url.toString(), cookie.toString());
      }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
      List<Cookie> cookies = new ArrayList<>();
      // getCookie gives null when no cookie matches, otherwise one header string such as "a=1;
      // b=2".
      String header = CookieManager.getInstance().getCookie(url.toString());
      if (header == null) {
        return cookies;
      }
      for (String pair : header.split(";")) {
        // Parsing with the request URL as origin gives each pair that URL's host and default path;
        // pairs that fail to parse are dropped.
        Cookie cookie = Cookie.parse(url, pair.trim());
        if (cookie != null) {
          cookies.add(cookie);
        }
      }
      return cookies;
    }
  }

  /**
   * Keys are read as Strings and values cast to String; entries with null or empty values are left
   * out, and null params give an empty Headers rather than null. Example: {User-Agent: "x",
   * Authorization: ""} yields only the User-Agent header.
   */
  protected static Headers buildHeaders(Map params) {
    Headers.Builder builder = new Headers.Builder();
    if (params == null) {
      return builder.build();
    }

    String value;
    for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
      String key = it.next();
      value = (String) params.get(key);
      if (value == null) {
        continue;
      } else if (value.isEmpty()) {
        continue;
      }
      builder.add(key, value);
    }

    return builder.build();
  }

  /**
   * Filters like buildHeaders but into a url-encoded form; null params return null instead of a
   * body, while a map whose values are all empty gives an empty form.
   */
  protected static RequestBody buildFormBody(Map params) {
    if (params == null) {
      return null;
    }

    String value;
    FormBody.Builder builder = new FormBody.Builder();
    for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
      String key = it.next();
      value = (String) params.get(key);
      if (value == null) {
        continue;
      } else if (value.isEmpty()) {
        continue;
      }
      builder.add(key, value);
    }

    return builder.build();
  }

  protected static synchronized BaseHttpClient getDefaultInstance() {
    return getInstance(60L, 60L, 60L);
  }

  /**
   * Lazy singleton guarded by the class lock; the timeouts matter only on the call that creates
   * the instance.
   */
  protected static synchronized BaseHttpClient getInstance(long connectTimeout, long readTimeout, long writeTimeout) {
    if (instance == null) {
      instance = new BaseHttpClient(connectTimeout, readTimeout, writeTimeout);
    }

    return instance;
  }

  /**
   * Cancels every queued and running call on the shared client, including calls started through
   * any subclass; cancelled calls go to onFailure, so their callbacks get onError.
   */
  protected void cancelAll() {
    httpClient.dispatcher().cancelAll();
  }

  /**
   * Pairs appear in the map's iteration order, '?' before the first and '&' before the rest.
   * String and Integer values give key=value, each String element of a List gives key[]=value, and
   * other values or elements are skipped; keys are not encoded. Null params or no usable entries
   * give "". Example: {q: "a-b", ids: ["1","2"]}, with q iterated first, gives
   * "?q=a%2db&ids[]=1&ids[]=2".
   */
  protected String buildQueryString(Map params) {
    if (params == null) {
      return "";
    }

    Object value;
    String encodedValue;
    StringBuilder sb = new StringBuilder();

    for (Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, Object> entry = it.next();
      String key = entry.getKey();

      value = entry.getValue();
      if (value instanceof String) {
        try {
          encodedValue = URLEncoder.encode((String) value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          continue;
        }
        if (sb.length() == 0) {
          sb.append("?");
        } else {
          sb.append("&");
        }
        sb.append(String.format(Locale.US, "%s=%s", key, encodedValue));
      } else if (value instanceof Integer) {
        try {
          encodedValue = URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          continue;
        }
        if (sb.length() == 0) {
          sb.append("?");
        } else {
          sb.append("&");
        }
        sb.append(String.format(Locale.US, "%s=%s", key, encodedValue));
      } else if (value instanceof List) {
        List list = (List) value;
        for (Iterator listIt = list.iterator(); listIt.hasNext();) {
          Object listValue = listIt.next();
          if (!(listValue instanceof String)) {
            continue;
          }
          try {
            encodedValue = URLEncoder.encode((String) listValue, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            continue;
          }
          if (sb.length() == 0) {
            sb.append("?");
          } else {
            sb.append("&");
          }
          sb.append(String.format(Locale.US, "%s[]=%s", key, encodedValue));
        }
      }
    }

    String query = sb.toString();
    // The replacements run over the whole string, keys included, so a key "x-y" is sent as
    // "x%2dy".
    if (!query.isEmpty()) {
      // percent-encode characters URLEncoder leaves as '+' or unescaped
      query = query.replace(" ", "%20");
      query = query.replace("*", "%2a");
      query = query.replace("-", "%2d");
    }

    return query;
  }

  /**
   * Returns at once after enqueuing; a null headers argument sends the request with no extra
   * headers.
   */
  protected void executeGet(Headers headers, String requestUrl, ResponseCallback cb) {
    Request request;
    if (headers == null) {
      request = new Request
        .Builder()
        .url(requestUrl)
        .build();
    } else {
      request = new Request
        .Builder()
        .headers(headers)
        .url(requestUrl)
        .build();
    }

    final ResponseCallback callback = cb;
    httpClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, final IOException e) {
        // IOException covers network errors, timeouts and cancellation; its message, which may be
        // null, goes to onError.
        BaseHttpClient.getMainHandler().post(() -> reportException(callback, e));
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Only a 2xx status with a body counts as success; string() reads the whole body and
        // closes it, while the other branch closes the response itself so the connection is
        // released.
        if (response.isSuccessful() && response.body() != null) {
          final String body = response.body().string();
          BaseHttpClient.getMainHandler().post(() -> reportSuccess(callback, body));
        } else {
          response.close();
          // Every non-2xx status maps to the fixed text "Failed", so the status code does not
          // reach the caller.
          BaseHttpClient.getMainHandler().post(() -> reportFailure(callback));
        }
      }

      private static void reportException(final ResponseCallback callback, final IOException e) {
        callback.onError(e.getMessage());
      }

      private static void reportFailure(final ResponseCallback callback) {
        callback.onError("Failed");
      }

      private static void reportSuccess(final ResponseCallback callback, final String body) {
        callback.onSuccess(body);
      }
    });
  }

  /**
   * Same flow and outcomes as executeGet for a POST; headers go straight to the builder, and the
   * callers here always supply them from buildHeaders, which never returns null.
   */
  protected void executePost(Headers headers, String requestUrl, RequestBody body, ResponseCallback cb) {
    Request request = new Request
    .Builder()
    .headers(headers)
    .url(requestUrl)
    .post(body)
    .build();

    final ResponseCallback callback = cb;
    httpClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, final IOException e) {
        BaseHttpClient.getMainHandler().post(() -> reportException(callback, e));
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful() && response.body() != null) {
          final String body = response.body().string();
          BaseHttpClient.getMainHandler().post(() -> reportSuccess(callback, body));
        } else {
          response.close();
          BaseHttpClient.getMainHandler().post(() -> reportFailure(callback));
        }
      }

      private static void reportException(final ResponseCallback callback, final IOException e) {
        callback.onError(e.getMessage());
      }

      private static void reportFailure(final ResponseCallback callback) {
        callback.onError("Failed");
      }

      private static void reportSuccess(final ResponseCallback callback, final String body) {
        callback.onSuccess(body);
      }
    });
  }

  /**
   * Downloads with no extra headers and reports through onBitmap rather than onSuccess.
   */
  protected void loadBitmap(String url, ResponseCallback cb) {
    final ResponseCallback callback = cb;
    Request request = new Request
      .Builder()
      .url(url)
      .build();
    httpClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, final IOException e) {
        BaseHttpClient.getMainHandler().post(() -> reportException(callback, e));
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        Bitmap bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The status is not checked: whatever body arrives is decoded as ARGB_8888, and
        // BitmapFactory returns null for data it can't decode, which reaches onBitmap as null.
        bmp = BitmapFactory.decodeStream(response.body().byteStream(), null, options);

        // Closing the body stream after decoding releases the connection.
        response.body().byteStream().close();
        BaseHttpClient.getMainHandler().post(() -> reportBitmap(callback, bmp));
      }

      private static void reportException(final ResponseCallback callback, final IOException e) {
        callback.onError(e.getMessage());
      }

      private static void reportBitmap(final ResponseCallback callback, final Bitmap bmp) {
        callback.onBitmap(bmp);
      }
    });
  }

}
