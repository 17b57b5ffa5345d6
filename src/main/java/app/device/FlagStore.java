/*
 * Singleton map of product favorite flags, filled in three ways. load pages through every favorite
 * from ShopApi and replaces the map only when all pages succeed. fetch asks about specific IDs and
 * merges them in. setFlag changes one flag on the server and caches the outcome. While a load
 * runs, the loading flag makes load, fetch and setFlag queue their callbacks. finish then answers
 * all of them at once, and queued setFlag calls retry.
 */
package app.device;

import app.api.MemberApi;
import app.api.ShopApi;
import app.config.BrandRegistry;
import app.product.Product;
import app.snap.ProductItem;
import app.snap.Snap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlagStore {
	private static FlagStore instance = null;
	/**
	 * Keys are variation IDs from load and sync, or whatever IDs fetch and setFlag receive. A
	 * successful removal stores false rather than deleting the key.
	 */
	private Map flags;
	/**
	 * loading is set from load's start until finish. loaded becomes true only after a fully
	 * successful load, and then lets fetch answer straight from the cache.
	 */
	private boolean loading;
	private boolean loaded;
	/**
	 * Collects IDs page by page, and becomes flags only when the whole load succeeds.
	 */
	private Map pending_flags;
	private List pending_callbacks;

	// コンストラクタ.
	private FlagStore() {
		reset();
	}

	// インスタンス取得.
	public static FlagStore getInstance() {
		if (instance == null) {
			instance = new FlagStore();
		}
		return instance;
	}

	// リセットする.
	public void reset() {
		flags = new HashMap();
		loading = false;
		loaded = false;
		pending_flags = new HashMap();
		pending_callbacks = new ArrayList();
	}

	// フラグを取得する.
	public Boolean getFlag(String product_id) {
		if (product_id.isEmpty()) {
			return false;
		}
		// 未取得の場合もFALSE扱いにしておく.
		final Boolean flag = (Boolean)flags.get(product_id);
		return (flag == null) ? false : flag;
	}

	// フラグが存在しmatchしているか?
	public Boolean hasPrefix(String prefix) {
		if (prefix.isEmpty()) {
			return false;
		}

		// Only keys mapped to true count. For example, with {"A1": false, "A2": true} the prefix
		// "A" returns true, but with only "A1" it returns false.
		final Set product_ids = this.flags.keySet();
		for (final Object product_id : product_ids) {
			if (!((String)product_id).startsWith(prefix)) {
				continue;
			}
			if (getFlag((String)product_id) == true) {
				return true;
			}
		}
		return false;
	}

	// フラグ取得完了コールバック.
	public interface FlagCallback
	{
		public void onResult(Boolean is_success, Map flags);
	}

	// 全フラグを取得する.
	public void load(FlagCallback callback) {
		// ロードの途中に呼ばれた場合は、保留した後呼び出す.
		if (this.loading == true) {
			if (callback != null) {
				this.pending_callbacks.add(callback);
			}
			return;
		}
		this.loading = true;
		this.pending_flags.clear();
		this.pending_callbacks.clear();
		if (callback != null) {
			this.pending_callbacks.add(callback);
		}

		// 別スレッドでロードを開始する.
		final FlagStore self = this;
		// Only the first page request starts on this new thread. Later pages are requested from
		// onPage, on whatever thread ShopApi delivers results.
		new Thread(() -> self.loadFirstPage()).start();
	}

	// 必要なフラグをまとめて取得する.
	public void fetch(List product_ids, FlagCallback callback) {
		// 全フラグ取得済みの場合は、その結果を呼び出す.
		if (this.loaded == true) {
			if (callback != null) {
				callback.onResult(true, this.flags);
			}
			return;
		}

		// async対応.
		final FlagStore self = this;

		// 必要なフラグのいずれかが取得済みであれば、その結果を呼び出す.
		for (final Object product_id : product_ids) {
			// If even one requested ID is cached, the callback gets the cached map without any
			// request. Other requested IDs may then read as false through getFlag.
			if (this.flags.containsKey((String)product_id)) {
				if (callback != null) {
					callback.onResult(true, this.flags);
				}
				return;
			}
		}

		// ロードの途中に呼ばれた場合は、保留した後呼び出す.
		if (this.loading == true) {
			if (callback != null) {
				this.pending_callbacks.add(callback);
			}
			return;
		}

		// 空の場合は、現在のフラグと共に呼び出す.
		if (product_ids.isEmpty()) {
			if (callback != null) {
				callback.onResult(true, this.flags);
			}
			return;
		}

		// 取得し呼び出す.
		ShopApi.getUserFavoriteProductIds(product_ids, (is_complete, return_flags) -> self.onFetched(callback, is_complete, return_flags));
	}

	// フラグ変更完了コールバック.
	public interface FlagResultCallback
	{
		public void onResult(Boolean is_success);
	}

	// お気に入りフラグを変更する.
	public void setFlag(String product_id, Boolean is_favorite, FlagResultCallback callback)
	{
		// async対応.
		final FlagStore self = this;

		// 保留した後呼び出す.
		if (this.loading == true) {
			// The retry runs once the load finishes, whether it succeeded or failed, and re-enters
			// setFlag from the top.
			this.pending_callbacks.add((FlagCallback)(is_complete, flags_on_complete) -> self.onSetFlagRetry(product_id, is_favorite, callback, is_complete, flags_on_complete));
			return;
		}

		// 準備済みの場合はメンバーAPIにも反映する.
		if (BrandRegistry.getInstance().getReady()) {
			// The MemberApi call ignores its outcome. Only the ShopApi result decides what
			// callback receives and what is cached.
			final MemberApi.ApiCallback bff_callback = new MemberApi.ApiCallback() {
				@Override
				public void onSuccess(String json_string) {}
				@Override
				public void onError(String error_code, String message) {}
			};
			if (is_favorite) {
				MemberApi.addFavorite(product_id, bff_callback);
			} else {
				MemberApi.removeFavorite(product_id, bff_callback);
			}
		}

		// サーバに要求する.
		ShopApi.setFavProduct(product_id, is_favorite, (success) -> this.onSetFlagResult(product_id, is_favorite, callback, success));
	}

	// スナップに含まれる未登録の商品をお気に入りに設定する.
	public void sync(Snap snap) {
		final List items = snap.getCoordinateItems();
		for (final Object product_item : items) {
			final ProductItem product_item_object = (ProductItem)product_item;
			final String product_id = product_item_object.getProductId();
			final String variation_id = product_item_object.getVariationId();
			// Items whose variation ID is already flagged true are skipped. The flag is keyed by
			// variation ID, while the product ID is only checked for emptiness.
			if (product_id.isEmpty() || variation_id.isEmpty() || getFlag(variation_id)) {
				continue;
			}
			setFlag(variation_id, true, result -> ignoreResult(result));
		}
	}

	// 内部メソッド: 結果を無視する.
	private static void ignoreResult(Boolean is_success)
	{
		// 何もしない.
	}

	// 内部メソッド: 最初のページをロードする.
	private void loadFirstPage()
	{
		this.requestPage(1);
	}

	// 内部メソッド: 指定ページをロードする.
	private void requestPage(int page) {
		// async対応.
		final FlagStore self = this;

		// 取得し、コールバックに渡す.
		ShopApi.getFavProductWithInfo(page, 96, (is_complete, snap_items) -> self.onPage(page, is_complete, snap_items));
	}

	// 内部メソッド: レスポンス受信後.
	private void onPage(int current_page, Boolean is_complete, List snap_items)
	{
		// Paging continues until a page comes back empty, which counts as success. Any failed or
		// null page ends the whole load as a failure. For example, 150 favorites give pages of 96
		// and 54, and the empty page 3 triggers finish(true).
		if (is_complete && (snap_items != null)) {
			// 最終ページの場合.
			if (snap_items.isEmpty()) {
				this.finish(true);
				return;
			}

			// 結果を保留領域に記憶する.
			for (final Object snap_item_object: snap_items) {
				// 値があるものだけで判断する.
				final Product snap_item = (Product)snap_item_object;
				final String variation_id = snap_item.getVariationId();
				if ((variation_id != null) && !variation_id.isEmpty()) {
					// お気に入りとして設定する.
					this.pending_flags.put(variation_id, true);
				}
			}

			// 次ページをリクエストする.
			requestPage(current_page + 1);
		} else {
			// エラー.
			this.finish(false);
			return;
		}
	}

	// 内部メソッド: ロード終了処理.
	private void finish(boolean success)
	{
		// 成功した場合は、pending_flagsの内容でフラグリストを更新する.
		final Map return_flags;
		if (success == true) {
			// On success, the new map replaces flags outright and drops anything fetch or setFlag
			// had stored before. The copy keeps flags separate from pending_flags, which is
			// cleared below.
			return_flags = new HashMap(this.pending_flags);
			this.flags = return_flags;
		} else {
			// Failure leaves flags as they were and reports an empty map.
			return_flags = new HashMap();
		}

		// 状態をリセットする.
		this.pending_flags.clear();
		// loading is cleared before the callbacks run, so a queued setFlag retry sends its request
		// instead of queuing itself again.
		this.loading = false;
		this.loaded = success;

		// コールバックに通知する.
		final List callbacks = this.pending_callbacks;
		// A fresh list is installed before the loop. Callbacks that call load or setFlag then
		// enqueue onto it rather than onto the list being iterated.
		this.pending_callbacks = new ArrayList();
		for (final Object callback_object : callbacks) {
			final FlagCallback callback = (FlagCallback)callback_object;
			callback.onResult(success, return_flags);
		}
		callbacks.clear();
	}

	// 内部メソッド: リクエスト後.
	private void onFetched(FlagCallback callback, Boolean is_complete, List return_flags)
	{
		//  エラーだった場合.
		if (is_complete == false || (return_flags == null)){
			if (callback != null) {
				callback.onResult(false, new HashMap());
			}
			return;
		}

		// 状態を構築する.
		if (this.loading == false) {
			// Each returned ID string is marked true. Requested IDs missing from the reply are not
			// set to false.
			for (final Object flag_object : return_flags) {
				final String flag_str = (String)flag_object;
				if (flag_str == null || flag_str.isEmpty()) {
					continue;
				}
				this.flags.put(flag_str, true);
			}
		}

		// コールバックに渡す.
		if (callback != null) {
			callback.onResult(true, this.flags);
		}
	}

	// 内部メソッド: リクエスト後.
	private void onSetFlagResult(String product_id, Boolean is_favorite, FlagResultCallback callback, Boolean is_complete)
	{
		// 成功した場合は、内部のフラグを更新する.
		if (is_complete == true) {
			this.flags.put(product_id, is_favorite);
		}

		// 外部に通知する.
		if (callback != null) {
			callback.onResult(is_complete);
		}
	}

	// 内部メソッド: フラグをリトライする.
	private void onSetFlagRetry(String product_id, Boolean is_favorite, FlagResultCallback callback, Boolean is_complete, Map flags_on_complete)
	{
		// 再リクエストする.
		setFlag(product_id, is_favorite, callback);
	}
}
