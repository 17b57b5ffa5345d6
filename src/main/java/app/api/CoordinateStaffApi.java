/*
 * Wraps a shop HTTP request helper with typed calls for coordinates and staff members. Each public
 * fetch builds a parameter map and passes it to sendRequest. Coordinate calls go through
 * sendRequestWithDefaultDate first; staff calls go to sendRequest directly. sendRequest serializes
 * the map into one JSON "params" entry, unwraps the JSON text held in the response's "body" field,
 * and hands the parsed object to a RequestCallback. Each public method's anonymous callback then
 * turns that object into a SnapPage or MemberPage and reports a Boolean flag plus the result, with
 * null on every failure.
 */
package app.api;

import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

import app.common.JsonUtils;
import app.config.BrandRegistry;
import app.product.SelectableItem;
import app.search.ProductFilter;
import app.search.SearchCondition;
import app.search.SortOrder;
import app.snap.Member;
import app.snap.MemberPage;
import app.snap.Snap;
import app.snap.SnapPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class CoordinateStaffApi {

    /**
     * On failure every public callback receives false and null; on success it gets either the
     * first item or a whole page, and for several list calls a successful result can still be
     * null.
     */
    public interface CoordinateDetailCallback {
        public void onResult(Boolean success, Snap snap);
    }
    public interface CoordinateResultCallback {
        public void onResult(Boolean success, SnapPage snapPage);
    }
    public interface StaffListCallback {
        public void onResult(Boolean success, MemberPage memberPage);
    }
    public interface StaffDetailCallback {
        public void onResult(Boolean success, Member member);
    }

    /**
     * Bridge between sendRequest and the public methods: onSuccess gets the already unwrapped body
     * object, and every caller here ignores the onError message and reports only false.
     */
    interface RequestCallback {
        public void onSuccess(JSONObject responseJson);
        public void onError(String message);
    }

    /**
     * Builds the final request map, sends it to ShopApi.request and translates the shop response
     * into RequestCallback calls.
     */
    private static void sendRequest(final String path, Map params, final RequestCallback listener) {
        // The whole parameter map becomes one JSON string, so list values such as the id lists
        // travel as JSON arrays inside it.
        final String paramsJson = (new JSONObject(params)).toString();
        // Double-brace initializer: the anonymous HashMap's block runs at construction and reads
        // the final path and paramsJson captured from this method.
        final Map parameters = new HashMap() {{
            if(paramsJson.isEmpty() == false) {
                put("params", paramsJson);
            }
            BrandRegistry brandRegistry = BrandRegistry.getInstance();
            // customerCode is attached only to the detail path, and only when the registry is
            // ready and its selected item has a non-empty id; every other path never carries it.
            if(path.equals("/coordinate/detail") && brandRegistry.getReady() == true) {
                SelectableItem target = brandRegistry.getCallback();
                if(target != null ) {
                    String userId = target.getId();
                    if(userId.isEmpty() == false) {
                        put("customerCode", userId);
                    }
                }
            }
        }};
        // The relative path is prefixed with a fixed segment, and the trailing false is passed
        // through to ShopApi.request unchanged.
        ShopApi.request("faans" + path, parameters, new ShopApi.ResponseListener() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                JSONObject bodyJson;
                try {
                    // "body" holds JSON text rather than an object, so it is parsed a second time
                    // below.
                    String body = JsonUtils.optStringOrNull(responseJson, "body");
                    // A missing or empty body is turned into an exception so it follows the same
                    // route as malformed JSON: onError with this fixed message, or with the
                    // parser's message.
                    if (body == null || body.isEmpty()) {
                        throw new Exception("コーディネート情報の取得に失敗しました。");
                    }
                    bodyJson = new JSONObject(body);
                } catch (Exception e) {
                    listener.onError(e.getMessage());
                    return;
                }
                // This call sits outside the try, so an exception thrown by listener.onSuccess
                // is not reported through listener.onError.
                listener.onSuccess(bodyJson);
            }

            @Override
            public void onFailure(String reason) {
                // Transport failures are forwarded with the shop's reason unchanged.
                listener.onError(reason);
            }
        }, false);
    }

    /**
     * Adds a lower bound for the published date unless the caller already set one, then delegates.
     * It writes into the map it is given, so the caller's map gains the key. Every coordinate call
     * uses it and no staff call does.
     */
    private static void sendRequestWithDefaultDate(final String path, final Map parameters, final RequestCallback listener) {
        if(parameters.containsKey("from_published_date") == false) {
            parameters.put("from_published_date", "2018-01-01 00:00:00");
        }
        sendRequest(path, parameters, listener);
    }
    
    /**
     * The detail arrives as a SnapPage; only its first snap is returned, and a null page or an
     * empty snap list is reported as failure.
     */
    public static void fetchCoordinateDetail(final String coordinateId, final CoordinateDetailCallback listener) {
        Map parameters = new HashMap() {
            {
                put("coordinate_id", coordinateId);
            }
        };
        sendRequestWithDefaultDate("/coordinate/detail", parameters, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject bodyJson) {
                SnapPage snapPage = SnapPage.fromJson(bodyJson);
                if (snapPage == null) {
                    listener.onResult(false, null);
                } else {
                    List<Snap> snaps = snapPage.getSnaps();
                    if (snaps.isEmpty()) {
                        listener.onResult(false, null);
                    } else {
                        listener.onResult(true, snaps.get(0));
                    }
                }
            }
            @Override
            public void onError(String reason) {
                listener.onResult(false, null);
            }
        });
    }
    
    /**
     * Always requests page 1 with the fixed PV sort key. Page number and size are put as strings
     * here, so inside the params JSON they appear as strings, while fetchCoordinatePage puts
     * Integers that appear as numbers.
     */
    public static void fetchCoordinates(Integer pageSize, SearchCondition condition, final CoordinateResultCallback listener) {
        Map tmpParameters = condition.toQueryMap(CoordinateTopHeaderTabLayout.Tab.COORDINATE);
        // Copied so the puts below and the default date go into a new map rather than the one
        // returned by toQueryMap.
        Map parameters = new HashMap(tmpParameters);
        parameters.put("pageno", "1");
        parameters.put("pagesize", String.valueOf(pageSize));
        parameters.put("sort_type", SortOrder.SortType.PV.keyFor(SortOrder.SortTarget.COORDINATE));
        sendRequestWithDefaultDate("/coordinate", parameters, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject bodyJson) {
                SnapPage snapPage = SnapPage.fromJson(bodyJson);
                // Success is reported even when fromJson returns null, so callers can receive
                // (true, null); the page and id-list variants behave the same way.
                listener.onResult(true, snapPage);
            }
            @Override
            public void onError(String reason) {
                listener.onResult(false, null);
            }
        });
    }
    
    public static void fetchCoordinatePage(Integer pageNo, Integer pageSize, SortOrder sortOrder, SearchCondition condition, final CoordinateResultCallback listener) {
        Map tmpParameters = condition.toQueryMap(CoordinateTopHeaderTabLayout.Tab.COORDINATE);
        Map parameters = new HashMap(tmpParameters);
        parameters.put("pageno", pageNo);
        parameters.put("pagesize", pageSize);
        // The caller's SortOrder chooses the key for the coordinate target, where fetchCoordinates
        // always uses PV.
        parameters.put("sort_type", sortOrder.keyFor(SortOrder.SortTarget.COORDINATE));
        sendRequestWithDefaultDate("/coordinate", parameters, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject bodyJson) {
                SnapPage snapPage = SnapPage.fromJson(bodyJson);
                listener.onResult(true, snapPage);
            }
            @Override
            public void onError(String reason) {
                listener.onResult(false, null);
            }
        });
    }
    
    public static void fetchCoordinatesByIds(final List ids, final CoordinateResultCallback listener) {
        // An empty id list returns (true, null) at once without sending any request.
        if (ids.isEmpty()) {
            listener.onResult(true, null);
            return;
        }
        sendRequestWithDefaultDate("/coordinate", new HashMap() {
            {
                // The raw list is stored; it is serialized as a JSON array within params.
                put("coordinate_ids", ids);
            }
        }, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject bodyJson) {
                SnapPage snapPage = SnapPage.fromJson(bodyJson);
                listener.onResult(true, snapPage);
            }
            @Override
            public void onError(String reason) {
                listener.onResult(false, null);
            }
        });
    }

    public static void fetchCoordinatesByQuery(final ProductFilter filter, final CoordinateResultCallback listener) {
        // The filter's own map is sent and receives the default date. Unlike the other coordinate
        // list calls, a null page is reported here as failure.
        sendRequestWithDefaultDate("/coordinate", filter.toQueryMap(), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject bodyJson) {
                SnapPage snapPage = SnapPage.fromJson(bodyJson);
                if (snapPage == null) {
                    listener.onResult(false, null);
                } else {
                    listener.onResult(true, snapPage);
                }
            }
            @Override
            public void onError(String reason) {
                listener.onResult(false, null);
            }
        });
    }

    /**
     * Mirrors fetchCoordinateDetail for staff, returning the first member, but it sends no default
     * date and no customerCode.
     */
    public static void fetchStaffDetail(final String staffId, final StaffDetailCallback listener) {
        Map parameters = new HashMap() {{
            put("staff_id", staffId);
        }};
        sendRequest("/staff/detail", parameters, new RequestCallback() {
			@Override
			public void onSuccess(JSONObject bodyJson) {
                MemberPage memberPage = MemberPage.fromJson(bodyJson);
                if(memberPage == null) {
                    listener.onResult(false, null);
                } else {
                    List<Member> list = memberPage.getMembers();
                    if (list.isEmpty()) {
                        listener.onResult(false, null);
                    } else {
                        listener.onResult(true, list.get(0));
                    }
                }
            }
			@Override
			public void onError(String message) {
                listener.onResult(false, null);
            }
        });
    }
    
    /**
     * Uses the STAFF_RANKING tab and the fixed PV sort, while fetchStaffListPage uses the
     * STAFF_LIST tab and the caller's sort; both post to the same list path.
     */
    public static void fetchStaffRanking(Integer pageNo, Integer pageSize, SearchCondition condition, final StaffListCallback listener) {
        Map tmpParameters = condition.toQueryMap(CoordinateTopHeaderTabLayout.Tab.STAFF_RANKING);
        Map parameters = new HashMap(tmpParameters);
        parameters.put("pageno", pageNo);
        parameters.put("pagesize", pageSize);
        parameters.put("sort_type", SortOrder.SortType.PV.keyFor(SortOrder.SortTarget.STAFF));
        sendRequest("/staff/list", parameters, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject bodyJson) {
                MemberPage memberPage = MemberPage.fromJson(bodyJson);
                listener.onResult(true, memberPage);
            }
            @Override
            public void onError(String reason) {
                listener.onResult(false, null);
            }
        });
    }
    
    public static void fetchStaffListPage(Integer pageNo, Integer pageSize, SortOrder sortOrder, SearchCondition condition, final StaffListCallback listener) {
        Map tmpParameters = condition.toQueryMap(CoordinateTopHeaderTabLayout.Tab.STAFF_LIST);
        Map parameters = new HashMap(tmpParameters);
        parameters.put("pageno", pageNo);
        parameters.put("pagesize", pageSize);
        parameters.put("sort_type", sortOrder.keyFor(SortOrder.SortTarget.STAFF));
        sendRequest("/staff/list", parameters, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject bodyJson) {
                MemberPage memberPage = MemberPage.fromJson(bodyJson);
                listener.onResult(true, memberPage);
            }
            @Override
            public void onError(String reason) {
                listener.onResult(false, null);
            }
        });
    }
    
    public static void fetchStaffListByIds(final List ids, final StaffListCallback listener) {
        // As with coordinates, an empty id list yields (true, null) without a request.
        if (ids.isEmpty()) {
            listener.onResult(true, null);
            return;
        }
        sendRequest("/staff/list", new HashMap() {
            {
                put("staff_ids", ids);
            }
        }, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject bodyJson) {
                MemberPage memberPage = MemberPage.fromJson(bodyJson);
                listener.onResult(true, memberPage);
            }
            @Override
            public void onError(String reason) {
                listener.onResult(false, null);
            }
        });
    }
}
