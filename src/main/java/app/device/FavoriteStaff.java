/*
 * Singleton cache of the user's favorite staff IDs, kept in step with the server through ShopApi.
 * load replaces the cache with the server's favstaff_id_list, and setFavorite updates it after a
 * successful add or remove. isFavorite reads only the cache, and failed requests or parse errors
 * leave it unchanged.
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

public class FavoriteStaff {
	private static FavoriteStaff instance = null;
	/**
	 * Only ever replaced as a whole within this class, so a list handed out by getIds never
	 * changes under its holder through this class.
	 */
	private List staff_ids;

	// コンストラクタ.
	private FavoriteStaff() {
		reset();
	}

	// インスタンス取得.
	public static FavoriteStaff getInstance() {
		if (instance == null) {
			instance = new FavoriteStaff();
		}
		return instance;
	}

	// 読み込み済みのお気に入りスタッフIDリスト.
	public List getIds() {
		return staff_ids;
	}

	// 状態をリセットする.
	public void reset() {
		staff_ids = new ArrayList();
	}

	// 読み込み済みのお気に入りスタッフIDリストから検索する.
	public Boolean isFavorite(String staff_id) {
		// An empty ID is never a favorite, and a null ID throws NullPointerException.
		if (staff_id.isEmpty()) {
			return false;
		}
		return staff_ids.contains(staff_id);
	}

	// お気に入りスタッフIDリスト取得完了コールバック.
	public interface LoadCallback
	{
	}

	// お気に入りスタッフIDリストの取得.
	public void load(final LoadCallback callback)
	{
		// サーバから取得し、状態を記憶する.
	    final ShopApi.ResponseListener listener = new ShopApi.ResponseListener() {
			@Override
			public void onSuccess(final JSONObject response_body)
			{
				try {
					// A fresh list keeps the old cache in place if parsing throws. A missing array
					// empties the cache.
					final List temp_ids = new ArrayList();
					final JSONArray favstaff_id_list = response_body.optJSONArray("favstaff_id_list");
					if (favstaff_id_list == null)
					{
						staff_ids = temp_ids;
						return;
					}
					final int count = favstaff_id_list.length();
					for (int i = 0; i < count; i++)
					{
						// Each array element is read as a string, and null or empty results are
						// skipped. For example, ["7", ""] yields ["7"].
						final String staff_id = JsonUtils.optStringOrNull(favstaff_id_list, i);
						if ((staff_id == null) || staff_id.isEmpty()) {
							continue;
						}
						temp_ids.add(staff_id);
					}
					staff_ids = temp_ids;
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
		ShopApi.requestOrdered("get_user_favstaff", params, listener, false);
	}

	// お気に入り状態設定コールバック.
	public interface ResultCallback
	{
		public void onResult(Boolean is_success);
	}

	// お気に入り状態の設定.
	public void setFavorite(final String staff_id, final Boolean is_favorite, final ResultCallback callback)
	{
		final ShopApi.ResponseListener listener = new ShopApi.ResponseListener() {
			@Override
			public void onSuccess(final JSONObject response_body)
			{
				// 保存していたお気に入り一覧に追加または削除する.
				final List new_staff_ids = new ArrayList();
				// For example, with the cache [s1, s2], adding s3 gives [s3, s1, s2], adding s2
				// gives [s2, s1], and removing s2 gives [s1].
				if (is_favorite == true) {
					new_staff_ids.add(staff_id);
				}
				for (final String prev_staff_id : (List<String>) staff_ids) {
					if (prev_staff_id.equals(staff_id) == true) {
						continue;
					}
					new_staff_ids.add(prev_staff_id);
				}
				staff_ids = new_staff_ids;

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
			put("staff_id", staff_id);
			put("action", is_favorite.booleanValue() ? "add" : "remove");
		}};
		ShopApi.requestOrdered("set_user_favstaff", params, listener, false);
	}
}
