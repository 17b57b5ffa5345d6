/*
 * Singleton cache of the user's favorite coordinate IDs as strings. load asks the server through
 * ShopApi for the list and replaces the cache with the parsed IDs. setFavorite sends an add or
 * remove action and, on success, rebuilds the cache with that ID moved to the front or dropped.
 * isFavorite answers only from the cache, and failed requests leave the cache as it was.
 */
package app.device;

import app.api.ShopApi;
import app.common.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteCoordinates {
	private static FavoriteCoordinates instance = null;
	/**
	 * Always replaced as a whole and never edited by this class, so a list handed out earlier by
	 * getIds keeps its old contents.
	 */
	private List coordinate_ids;

	// コンストラクタ.
	private FavoriteCoordinates() {
		reset();
	}

	// インスタンス取得.
	public static FavoriteCoordinates getInstance() {
		if (instance == null) {
			instance = new FavoriteCoordinates();
		}
		return instance;
	}

	// 読み込み済みのお気に入りコーディネートIDリスト.
	public List getIds() {
		return coordinate_ids;
	}

	// 状態をリセットする.
	public void reset() {
		coordinate_ids = new ArrayList();
	}

	// 読み込み済みのお気に入りコーディネートIDリストから検索する.
	public Boolean isFavorite(String coordinate_id) {
		// An empty ID is never a favorite, and a null ID throws NullPointerException.
		if (coordinate_id.isEmpty()) {
			return false;
		}
		return coordinate_ids.contains(coordinate_id);
	}

	// お気に入りコーディネートIDリスト取得完了コールバック.
	public interface LoadCallback
	{
	}

	// お気に入りコーディネートIDリストの取得.
	public void load(final LoadCallback callback)
	{
		// サーバから取得し、状態を記憶する.
	    final ShopApi.ResponseListener listener = new ShopApi.ResponseListener() {
			@Override
			public void onSuccess(final JSONObject response_body)
			{
				try {
					// IDs are parsed into a fresh list so that an exception midway leaves the
					// previous cache intact.
					final List temp_ids = new ArrayList();
					final JSONArray favcoordinate_list = response_body.optJSONArray("favcoordinate_list");
					// A response without the array empties the cache.
					if (favcoordinate_list == null)
					{
						coordinate_ids = temp_ids;
						return;
					}
					final int count = favcoordinate_list.length();
					for (int i = 0; i < count; i++)
					{
						final JSONObject item_json = favcoordinate_list.optJSONObject(i);
						if (item_json == null)
						{
							continue;
						}
						// optJSONObject returns null when the key is absent, and the item is
						// skipped.
						final JSONObject coordinate_json = item_json.optJSONObject("favcoordinate");
						if (coordinate_json == null)
						{
							continue;
						}
						// Entries without an object or without a non-empty coordinate_id are
						// skipped. For example, [{"favcoordinate":{"coordinate_id":"12"}}, {}]
						// yields ["12"].
						final String coordinate_id = JsonUtils.optStringOrNull(coordinate_json, "coordinate_id");
						if ((coordinate_id == null) || coordinate_id.isEmpty()) {
							continue;
						}
						temp_ids.add(coordinate_id);
					}
					coordinate_ids = temp_ids;
				} catch (Exception e) {
					; // NOP.
				}
			}

			@Override
			public void onFailure(final String error_code)
			{
				// NOP.
			}
		};
		final Map params = new HashMap();
		ShopApi.requestOrdered("get_user_favcoordinate", params, listener, false);
	}

	// お気に入り状態設定コールバック.
	public interface ResultCallback
	{
		public void onResult(Boolean is_success);
	}

	// お気に入り状態の設定.
	public void setFavorite(final String coordinate_id, final Boolean is_favorite, final ResultCallback callback)
	{
		final ShopApi.ResponseListener listener = new ShopApi.ResponseListener() {
			@Override
			public void onSuccess(final JSONObject response_body)
			{
				// 保存していたお気に入り一覧に追加または削除する.
				final List new_coordinate_ids = new ArrayList();
				// An added ID goes first, and the loop drops any earlier copy, so the ID appears
				// once. For example, the cache [a, b] with b added gives [b, a], and [a, b] with a
				// removed gives [b].
				if (is_favorite == true) {
					new_coordinate_ids.add(coordinate_id);
				}
				for (final String prev_coordinate_id : (List<String>) coordinate_ids) {
					if (prev_coordinate_id.equals(coordinate_id) == true) {
						continue;
					}
					new_coordinate_ids.add(prev_coordinate_id);
				}
				coordinate_ids = new_coordinate_ids;

				// コールバック呼び出し.
				if (callback != null) {
					callback.onResult(true);
				}
			}

			@Override
			public void onFailure(final String error_code)
			{
				// コールバック呼び出し.
				if (callback != null) {
					callback.onResult(false);
				}
			}
		};
		final Map params = new HashMap() {{
			put("coordinate_id", coordinate_id);
			// is_favorite must be non-null, because it is unboxed here before the request is sent.
			put("action", is_favorite.booleanValue() ? "add" : "remove");
		}};
		ShopApi.requestOrdered("set_user_favcoordinate", params, listener, false);
	}
}
