/*
 * Singleton client for the store back ends, sending through the shared BaseHttpClient connection.
 * Each public method checks its path or URL, picks a base address from ApiEndpoints and one of the
 * header sets built once in the constructor, then hands off to executeGet, executePost or
 * loadBitmap, whose callbacks run on the main thread. Form posts to the secondary base get an API
 * key and access source merged in, and merch requests get a merch entry added to the caller's map.
 */
package com.dranolix.app.msrc;

import app.common.Logger;

import app.image.ImageCacheManager;

import okhttp3.Credentials;

import android.net.Uri;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.config.ApiEndpoints;

public class StoreApiClient extends BaseHttpClient {

  private static StoreApiClient instance = null;
  /**
   * Both credential values are encoded once at class load as "Basic " followed by Base64 of
   * user:password.
   */
  private static final String authorizationValue = Credentials.basic(ApiEndpoints.basicUserForApps, ApiEndpoints.basicPasswordForApps);
  private static final String previewAuthorizationValue = Credentials.basic(ApiEndpoints.basicUserForEc, ApiEndpoints.basicPasswordForEc);

  private Map authHeaders;
  private Map userAgentHeaders;

  private Map previewAuthHeaders;
  private Map previewHeaders;

  /**
   * Runs super() first, which creates the shared OkHttp client if needed. The user agent is read
   * once here, so all four header maps keep the value from the first getInstance call.
   */
  private StoreApiClient() {
    String ua = RunwayChannelApp.getAppUserAgent();

    this.authHeaders = new HashMap() {
      {
        put("Authorization", getAuthorization());
        put("User-Agent", ua);
      }
    };

    this.userAgentHeaders = new HashMap() {
      {
        put("User-Agent", ua);
      }
    };

    this.previewAuthHeaders = new HashMap() {
      {
        put("Authorization", getPreviewAuthorization());
        put("User-Agent", ua);
      }
    };

    this.previewHeaders = new HashMap() {
      {
        put("User-Agent", ua);
      }
    };
  }

  /**
   * Defaults go in first and the caller's entries after, so a caller key such as apiKey replaces
   * the default; params must not be null, since putAll would throw.
   */
  private static Map withDefaultParams(Map params) {
    Map map = new HashMap() {
      {
        put("apiKey", ApiEndpoints.apiKeyForEc);
        put("accessSource", RunwayChannelApp.getLocalIpAddress());
      }
    };

    map.putAll(params);

    return map;
  }

  /**
   * Lazy singleton locked on StoreApiClient's class, a separate lock from
   * BaseHttpClient.getInstance.
   */
  public static synchronized StoreApiClient getInstance() {
    if (instance == null) {
      instance = new StoreApiClient();
    }

    return instance;
  }

  static String getAuthorization() {
    return authorizationValue;
  }

  static String getPreviewAuthorization() {
    return previewAuthorizationValue;
  }

  /**
   * Uri.Builder with only a query prints as "?k=v&..." or as "" when nothing was appended. Strings
   * and Integers give one pair each when their encoded text is non-empty; each String element of a
   * List repeats the key without the [] suffix that buildQueryString adds, and other values are
   * skipped.
   */
  private String buildMerchQueryString(Map params) {
    if (params == null) {
      return "";
    }

    Object value;
    String encodedValue;
    Uri.Builder builder = new Uri.Builder();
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
        if (encodedValue != null && !encodedValue.isEmpty()) {
          builder.appendQueryParameter(key, encodedValue);
        }
      } else if (value instanceof Integer) {
        try {
          encodedValue = URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          continue;
        }
        if (encodedValue != null && !encodedValue.isEmpty()) {
          builder.appendQueryParameter(key, encodedValue);
        }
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
          // underscores in list values are escaped explicitly
          encodedValue = encodedValue.replace("_", "%5f");
          if (!encodedValue.isEmpty()) {
            builder.appendQueryParameter(key, encodedValue);
          }
        }
      }
    }

    return builder.toString();
  }

  private static String buildPrimaryUrl(String requestUrl) {
    String requestStr2 = ApiEndpoints.urlForApps + requestUrl;
    Logger.debug("requestURL", requestStr2);
    return requestStr2;
  }

  private String buildFallbackUrl(String requestUrl) {
    return ApiEndpoints.urlForCdn + requestUrl;
  }

  private static String buildSecondaryUrl(String requestUrl) {
    String requestStr2 = ApiEndpoints.urlForEc + requestUrl;
    Logger.debug("requestURL", requestStr2);
    return requestStr2;
  }

  private static String buildTertiaryUrl(String requestUrl) {
    String requestStr2 = ApiEndpoints.otherUrlForEc + requestUrl;
    Logger.debug("requestURL", requestStr2);
    return requestStr2;
  }

  public static String buildWebUrl(String requestUrl) {
    String requestStr2 = ApiEndpoints.webUrlForEc + requestUrl;
    Logger.debug("requestURL", requestStr2);
    return requestStr2;
  }

  /**
   * Adds merch to the caller's map before building the query, so the map must be mutable and keeps
   * that entry afterwards.
   */
  private String buildMerchUrl(String requestUrl, Map params) {
    params.put("merch", "YOUR_MERCHANT_ID");
    String requestStr = String.format(Locale.US, "%s%s%s", new Object[] { ApiEndpoints.urlForSilverEgg, requestUrl, buildMerchQueryString(params) });
    Logger.debug("requestURL", requestStr);
    return requestStr;
  }

  public void getAuthenticated(String requestURI, Map params, BaseHttpClient.ResponseCallback callback) {
    // A path not starting with "/" throws InvalidParameterException; an empty string fails earlier
    // with StringIndexOutOfBoundsException from substring.
    if (!requestURI.substring(0, 1).equals("/")) {
      throw new InvalidParameterException("requestURI is invalid");
    }

    // Sends the app Basic credentials and user agent to the primary base; the query is joined to
    // the path before the base is prepended.
    executeGet(BaseHttpClient.buildHeaders(authHeaders), buildPrimaryUrl(requestURI + buildQueryString(params)), callback);
  }

  public void fetchByType(ImageCacheManager.ImageCategory type, String url, BaseHttpClient.ResponseCallback callback) {
    // These five categories use the URL as given; any other category gets the CDN base prepended,
    // so its url is taken as a path.
    switch (type) {
    case PRODUCT:
    case PRODUCT_LIST:
    case BRAND:
    case BANNER:
    case SHOP_COUPON:
      break;
    default:
      url = buildFallbackUrl(url);
    }

    // A rejected URL is reported at once on the calling thread, not through the main Handler.
    if (!URLUtil.isValidUrl(url)) {
      callback.onError("URLが不正です");
      return;
    }

    loadBitmap(url, callback);
  }

  public void fetchUrl(String url, BaseHttpClient.ResponseCallback callback) {
    if (!URLUtil.isValidUrl(url)) {
      callback.onError("URLが不正です");
      return;
    }

    loadBitmap(url, callback);
  }

  public void postForm(String requestURI, Map params, BaseHttpClient.ResponseCallback callback) {
    if (!requestURI.substring(0, 1).equals("/")) {
      throw new InvalidParameterException("requestURI is invalid");
    }

    // Only the user agent goes in the headers; apiKey and accessSource are merged into the body,
    // and buildFormBody drops any entry whose value is empty.
    executePost(BaseHttpClient.buildHeaders(this.userAgentHeaders), buildSecondaryUrl(requestURI), BaseHttpClient.buildFormBody(withDefaultParams(params)), callback);
  }

  public void postAuthenticatedForm(String requestURI, Map params, BaseHttpClient.ResponseCallback callback) {
    if (!requestURI.substring(0, 1).equals("/")) {
      throw new InvalidParameterException("requestURI is invalid");
    }

    // Uses the web base with the preview credentials; params go into the body as given, with no
    // defaults merged in.
    executePost(BaseHttpClient.buildHeaders(this.previewAuthHeaders), buildWebUrl(requestURI), BaseHttpClient.buildFormBody(params), callback);
  }

  public void getPlain(String requestURI, Map params, BaseHttpClient.ResponseCallback callback) {
    if (!requestURI.substring(0, 1).equals("/")) {
      throw new InvalidParameterException("requestURI is invalid");
    }

    // No headers are passed, so only OkHttp's own defaults and the cookie jar's cookies go out.
    executeGet(null, buildTertiaryUrl(requestURI + buildQueryString(params)), callback);
  }

  public void getMerch(String requestURI, Map params, BaseHttpClient.ResponseCallback callback) {
    // Same path rule as the other methods, checked with charAt; an empty string throws
    // StringIndexOutOfBoundsException.
    if (requestURI.charAt(0) != '/') {
      throw new InvalidParameterException("requestURI is invalid");
    }

    // The parameters travel only in the query string.
    String requestStr = buildMerchUrl(requestURI, params);
    // Only the user agent is sent, with no authorization header.
    executeGet(BaseHttpClient.buildHeaders(this.previewHeaders), requestStr, callback);
  }

}
