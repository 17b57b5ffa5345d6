/*
 * Runs the shop home screen. It shows a RecyclerView of home sections built from BrandHomeData,
 * parsed from shop API JSON, plus slide-down brand and category panels and a top tab bar that set
 * a brand or follow-brand filter. That filter lives in favoriteOnly and brandId. loadProducts
 * reads it to request and refresh both adapters, and the navigation handlers copy it into
 * LoadEvents for list screens. On resume, a pending notice is routed to its screen; otherwise, 500
 * ms later, the side menu is built and a game popup or a chain of start popups is shown, with
 * display history kept in AppPrefs.
 */
package app.fragment;

import app.customer.CustomerProfileParser;
import app.customer.PointCouponParser;

import app.common.AppUtils;
import app.common.DateUtils;
import app.common.HeightAnimation;
import app.common.JsonUtils;
import app.common.ListingType;
import app.common.Logger;
import app.common.NewsChannel;

import app.coordinate.TopAdapter;

import app.ui.category.CategoryAdapter;

import app.menu.MenuAdapter;

import app.api.ClickLoginApi;
import app.api.MemberApi;
import app.api.ShopApi;

import app.search.SearchCondition;

import app.image.ImageCacheManager;

import app.product.Banner;
import app.product.BannerEntry;
import app.product.BrandHomeData;
import app.product.Category;
import app.product.Product;
import app.product.ProductReview;
import app.product.PromoBanner;
import app.product.StartPopup;

import app.snap.Member;
import app.snap.Snap;

import app.fragment2.BaseFragment;
import app.fragment2.NoticeStore;
import app.fragment2.ProductWishlistBase;

import app.cart.dialog.GameStartDialog;

import app.mypage.FlaggedPointTab;
import app.mypage.PointTabHolder;

import app.config.ApiEndpoints;
import app.config.AppPrefs;
import app.config.AttrIds;
import app.config.BrandRegistry;
import app.config.DimenIds;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;

import query.QueryBuilder;

import app.event.UrlEvent;

import app.destination.LoadEvent;

import com.adjust.sdk.Adjust;
import com.dranolix.app.msrc.CategoryCatalog;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.TabIndicator;
import com.dranolix.app.msrc.widget.TopTabLayout;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;
import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ショップホーム画面Fragment
 */
public class ShopHomeFragment extends ProductWishlistBase implements 
		TopAdapter.TopAdapterListener,
		CategoryAdapter.AdapterListener,
		MenuAdapter.MenuActionListener,
		GameStartDialog.GameStartListener
{
	// ブランドコードとレイアウトのビューIDのマップ
	private final Map tabViewIds = new HashMap() {{
		// Keys are brand codes and values are image view ids in the inflated layout. onCreateView
		// walks every entry and binds a click that makes the key the selected brandId, so HashMap
		// iteration order has no effect on behaviour.
		put(BrandRegistry.CODE_MK000, ResourceIds.brand_image_mk000);
		put(BrandRegistry.CODE_MK010, ResourceIds.brand_image_mk010);
		put(BrandRegistry.CODE_MK020, ResourceIds.brand_image_mk020);
		put(BrandRegistry.CODE_MK040, ResourceIds.brand_image_mk040);
		put(BrandRegistry.CODE_MK110, ResourceIds.brand_image_mk110);
		put(BrandRegistry.CODE_MK030, ResourceIds.brand_image_mk030);
		put(BrandRegistry.CODE_MK070, ResourceIds.brand_image_mk070);
		put(BrandRegistry.CODE_MK080, ResourceIds.brand_image_mk080);
		put(BrandRegistry.CODE_MK150, ResourceIds.brand_image_mk150);
		put(BrandRegistry.CODE_MK280, ResourceIds.brand_image_mk280);
		put(BrandRegistry.CODE_MK370, ResourceIds.brand_image_mk370);
		put(BrandRegistry.CODE_MK340, ResourceIds.brand_image_mk340);
		put(BrandRegistry.CODE_MK140, ResourceIds.brand_image_mk140);
		put(BrandRegistry.CODE_MK170, ResourceIds.brand_image_mk170);
		put(BrandRegistry.CODE_MK510, ResourceIds.brand_image_mk510);
		put(BrandRegistry.CODE_MK520, ResourceIds.brand_image_mk520);
		put(BrandRegistry.CODE_MK590, ResourceIds.brand_image_mk590);
	}};

	// レイアウトビュー関連
	private View            rootView;
	/**
	 * Found in the activity's view rather than this fragment's layout. Its height after the first
	 * layout pass becomes scrollThreshold for the bottom-bar logic.
	 */
	private TabIndicator tabIndicator;
	private RecyclerView             recyclerView;
	private CategoryAdapter brandShortcutAdapter;
	/**
	 * Kept as a field across view recreation so onCreateView can carry the selected coordinate tab
	 * into the new adapter.
	 */
	private TopAdapter             sectionAdapter;

	// タブ関連
	private ConstraintLayout brandPanel;
	private ConstraintLayout categoryPanel;
	private TopTabLayout       topTabLayout;

	// ヘッダー表示切替のスクロール閾値 / ブランドパネルの高さ
	private int scrollThreshold;
	/**
	 * Resolved once in the field initializer when the fragment is constructed; slideBrandPanelIn
	 * animates the brand panel to exactly this height.
	 */
	private final int tabHeight = getAppResources().getDimensionPixelSize(DimenIds.brand_panel_height);

	// 起動ポップアップの閉じるボタン
	private ImageButton       toggleButton;

	// ヘッダー内のメニュー表示状態に関するフラグ
	private boolean headerVisible = true;

	// コンテンツのリフレッシュが必要か
	private boolean needsRefresh = true;

	// 最終更新日時
	private Date      lastUpdateDate = null;

	// フォローブランド表示フラグ / 選択中のブランドID（前回読み込み時の値も保持）
	private Boolean favoriteOnly = Boolean.FALSE;
	/**
	 * Null means no single brand is selected. The tab handlers here set one filter and clear the
	 * other, while applyFilter takes both values as given.
	 */
	private String           brandId = null;
	/**
	 * The filter values sent with the last loadProducts request; comparing against them decides
	 * whether lastUpdateDate is discarded.
	 */
	private Boolean    prevFavoriteOnly = Boolean.FALSE;
	private String             prevBrandId = null;

	// コンテンツデータ
	private BrandHomeData                      shopContent = null;
	/**
	 * Set only through setContent or cleared by resetFilters; onResume's delayed runnable reads it
	 * and nulls it before routing, so a notice is handled once.
	 */
	private String                     pendingNoticeId = null;

	/**
	 * インスタンスの生成
	 */
	public static ShopHomeFragment newInstance() {
		return new ShopHomeFragment();
	}

	/**
	 * ポップアップからログイン
	 */
	private void loginForPopup(final StartPopup targetPopup) {
		// Returns silently, with no spinner and no dialog, when either stored credential is
		// missing or empty, or when the popup has no follow-up popup.
		String loginId = AppPrefs.getLoginId();
		String password = AppPrefs.getPassword();
		if ((loginId == null || loginId.isEmpty())
				|| (password == null || password.isEmpty())) {

			return;
		}

		// 次に表示するポップアップを取得
		final StartPopup nextPopup = targetPopup.getNextPopup();
		if (nextPopup == null) {
			return;
		}

		// showSpinner is paired with hideSpinner in both callbacks below.
		showSpinner();

		// クーポン付きでログイン
		ClickLoginApi.clickLoginWithCoupon(targetPopup, new ClickLoginApi.ClickLoginCallback() {
			@Override
			public void onError(String errorCode, String errorMessage) {
				hideSpinner();

				// エラー内容をもとにアラートを表示
				createAlertDialog(null, errorMessage);
			}

			@Override
			public void onSuccess(String token) {
				hideSpinner();

				// 次のポップアップを表示する
				renderStartPopup(nextPopup);
			}
		});
	}

	/**
	 * ゲームポップアップの表示をチェック
	 * @return ゲームポップアップを表示した場合は true
	 */
	private boolean tryShowGamePopup() {
		// Returns true only when the dialog was actually shown, which is what lets
		// loadInitialContent skip the start popup; every other exit returns false so the start
		// popup runs instead.
		if (shopContent == null) {
			return false;
		}

		// ゲーム情報を取得して有効チェック
		PromoBanner gamePopup = shopContent.getGameStartPopup();
		if (gamePopup == null) {
			return false;
		}

		// 前回ゲームを起動した日時を取得
		Date       gameLastOpened = AppPrefs.getGameLastOpened();
		Date     gameNextDispDate = BrandRegistry.getInstance().getExpiryDate();
		Date      lastUpdateCheck = BrandRegistry.getInstance().getLastCheckTime();
		// The popup is suppressed when the last opening, or the registry's expiry date, compares
		// at or after the last check time under DateUtils.compareDekad. A null date leaves its
		// side of the test out.
		if ((gameLastOpened != null && DateUtils.compareDekad(gameLastOpened, lastUpdateCheck) >= 0)
			|| (gameNextDispDate != null && DateUtils.compareDekad(gameNextDispDate, lastUpdateCheck) >= 0)) {

			// 既に表示済み
			return false;
		}

		// メインアクティビティを取得
		MainActivity activity = getMainActivity();
		if (activity == null) {

			return false;
		}

		// ゲームポップアップの表示日時を保存
		AppPrefs.saveGameLastOpened(lastUpdateCheck);

		if (!isAdded()) {
			return false;
		}

		// ゲーム開始確認ダイアログを表示
		GameStartDialog.newInstance(gamePopup).show(getChildFragmentManager(), null);

		return true;
	}

	/**
	 * 初回ロードのコンテンツを表示する
	 */
	public void reloadData(final Runnable onSucc, final Runnable onFail) {
		// The notice id that a login handed over (setContent) waits for the resume after the reload.
		final String noticeId = pendingNoticeId;

		// フィルタリング情報をクリア
		resetFilters();

		// resetFilters has already cleared both filters and the content. This request asks for the
		// unfiltered top data with no last-update date, so the server is expected to return full
		// content.
		getTopDisplayAt(null, false, null, new ShopApi.ResponseListener() {
			@Override
			public void onSuccess(JSONObject json) {
				// A null response returns without running either runnable, so the caller gets no
				// completion callback in that case.
				if(json == null) return;

				// setContent is called with needsRefresh true, so the next onResume runs
				// loadProducts. An exception thrown by onSucc itself also lands in the catch,
				// which then runs onFail as well.
				try {
					// コンテンツを組み立て（更新が必要）
					setContent(json, true, noticeId);
					onSucc.run();
				}
				catch(Exception e) {
					// アラート表示
					String message = e.getMessage();
					if(message == null || message.length() == 0) {
						message = getStringResource(StringRes.error_load_failed);
					}

					createAlertDialog(null, message);
					onFail.run();
				}
			}

			@Override
			public void onFailure(String _err) {
				createAlertDialog(null, getStringResource(StringRes.error_load_failed));
				onFail.run();
			}
		});
	}

	/**
	 * 外部ブラウザでページを開く
	 */
	@Override
	public void openSnsUrl(final String url) {
		// Only the confirm button of the dialog opens the browser; the cancel action is null, so
		// dismissing does nothing.
		final ShopHomeFragment that = this;

		// 外部ブラウザでページを開く確認ダイアログを表示
		createChoiceDialog(
			"ブラウザ起動",
			"Webサイトをブラウザで開きます。よろしいですか？",
			(dialog, which) -> that.openInBrowser(url, dialog, which),
			null
		);
	}

	/**
	 * 外部ブラウザでページを開く
	 */
	private void openInBrowser(String url, DialogInterface dialog, int which) {
		// When no installed app handles the URI, startActivity throws ActivityNotFoundException,
		// which is swallowed, so the tap has no visible effect.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 対応するアプリがない場合は何もしない
		}
	}

	/**
	 * ドロワーメニューを開く
	 */
	private void openDrawer(View view) {
		listener.openDrawerLayout(view);
	}

	/**
	 * ブランドタブのクリック
	 */
	private void onBrandTabClicked(final Map.Entry entry, View view) {
		// ブランドジャンル選択パネルを閉じる
		slideOutViewUp(brandPanel);

		// ブランドタブのチェックを解除
		topTabLayout.uncheckTab(TopTabLayout.TopTabId.BRAND);

		// フォローブランドタブが未選択時はタブを表示させる
		if(!topTabLayout.isFavoriteLabelOn()) {
			// toggleFavoriteLabel flips the label, so the isFavoriteLabelOn guard turns it into
			// "turn on"; an unguarded toggle would switch it off when it was already showing.
			topTabLayout.toggleFavoriteLabel();
		}

		// フィルタ設定を変更
		favoriteOnly = Boolean.FALSE;
		// Choosing a brand clears the follow-brand filter, so the two are never active together on
		// this path; loadProducts then compares the pair against the previous request.
		brandId = (String)entry.getKey();

		// 商品の読み込み
		loadProducts();
	}

	/**
	 * ログイン画面への遷移
	 */
	private static void openLoginScreen(MainActivity activity, DialogInterface dlg, int n) {
		activity.openLogin(true);
	}

	/**
	 * ダイアログを無視
	 */
	private static void ignoreDialog(DialogInterface dlg, int n) {
		// 何もしない
	}

	/**
	 * コンテンツの読み込み開始
	 */
	private void loadInitialContent() {
		// メニュー一覧の読み込み
		setupCoordinateList();

		// ゲームポップアップを表示しなかった場合は起動ポップアップを表示する
		if (!tryShowGamePopup()) {
			// The game popup takes precedence. When it is shown, the start popup appears only
			// later, through onGameStartCancelled.
			showStartPopup();
		}
	}

	/**
	 * ログインバナーのクリック
	 */
	private void onLoginBannerClick(View view) {
		listener.openLogin(true);
	}

	/**
	 * 起動ポップアップの閉じるボタンのクリック
	 */
	private static void startPopupLayoutAnimation(LinearLayout popupLayout, Animation slideOutAnimation, View view) {
		// ポップアップをすぐに消す
		popupLayout.startAnimation(slideOutAnimation);
	}

	/**
	 * 起動ポップアップのボタンクリック
	 */
	private void onPopupButtonClick(StartPopup targetPopup, View view) {
		// A coupon popup either opens the coupon tab, when it is last in its chain, or logs in to
		// show the next one. Any other popup goes through its configured action.
		String couponCode = targetPopup.getCouponCode();
		if(couponCode != null && !couponCode.isEmpty()) {

			// 次のポップアップが無い場合はクーポン画面を表示
			if (targetPopup.getNextPopup() == null) {

				MainActivity activity = getMainActivity();
				if (activity == null) {
					return;
				}

				// The last coupon popup in a chain leads to the my-page point screen opened on its
				// COUPON tab.
				activity.showMyPage(new PointTabHolder(MyPagePointTabLayout.PointTabType.COUPON));
			} else {

				// ログインしてから次のポップアップを表示する
				loginForPopup(targetPopup);
			}
		}
		else {

			// 通常の起動ポップアップを既定のアクションへ処理する
			handlePopupAction(targetPopup);
		}
	}

	/**
	 * ブランドメニュースライド
	 */
	private void slideBrandPanelIn() {
		// Grows or shrinks the brand panel from its current height to tabHeight; see slideViewTo
		// for the arithmetic.
		slideViewTo(brandPanel, tabHeight);
	}

	/**
	 * カテゴリメニューを表示する
	 */
	private void slideCategoryPanelIn() {
		// The target height fills the gap between the top tab bar and the tab indicator. With the
		// bar's bottom at 200 px, the indicator's top at 1800 px and the panel at 0, the change
		// passed is 1600.
		int oldHeight = categoryPanel.getHeight();
		int newHeight = tabIndicator.getTop() - topTabLayout.getBottom();
		int yDelta = newHeight - oldHeight;

		Animation anim = new HeightAnimation(categoryPanel, yDelta, oldHeight);
		anim.setDuration(300);

		categoryPanel.startAnimation(anim);
	}

	/**
	 * お気に入りタブのクリック
	 */
	private void onFavoriteTabSelected() {
		// フォローブランドタブのチェックを解除
		topTabLayout.uncheckTab(TopTabLayout.TopTabId.FAVORITE);

		// With no filter active, the follow-brand filter is switched on only after the server
		// confirms the user follows a brand. With either filter active, the tap clears both and
		// returns to the full listing.
		if(!favoriteOnly && brandId == null) {
			// 登録ブランドを取得
			getUserFavbrand(new ShopApi.ResponseListener() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						// お気に入りに登録されているブランドが無い場合はエラーメッセージ表示
						JSONArray favbrandList = json.optJSONArray("favbrand_list");
						if(favbrandList != null && favbrandList.length() == 0) {
							createAlertDialog(
								null,
								"お気に入りブランドが登録されていません。"
							);

							return;
						}

						// タブを表示させる
						topTabLayout.toggleFavoriteLabel();

						// フィルタ設定を変更
						favoriteOnly = Boolean.TRUE;
						brandId = null;

						// 商品の読み込み
						loadProducts();
					}
					catch(Exception e) {
						// アラート表示
						String message = e.getMessage();
						if(message == null || message.length() == 0) {
							message = getStringResource(StringRes.error_unknown);
						}

						createAlertDialog(
							getStringResource(StringRes.favorite_brand_error_title),
							message
						);
					}
				}

				@Override
				public void onFailure(String _err) {
					createAlertDialog(
						getStringResource(StringRes.favorite_brand_error_title),
						getStringResource(StringRes.favorite_brand_load_failed)
					);
				}
			});
		}
		else {
			// タブを表示させる
			topTabLayout.toggleFavoriteLabel();

			// フィルタ設定を変更
			favoriteOnly = Boolean.FALSE;
			brandId = null;

			// 商品の読み込み
			loadProducts();
		}
	}

	/**
	 * 会員登録促進アニメーション
	 */
	private void showLoginHintAnimation() {
		final ShopHomeFragment that = this;

		// The pending flag is cleared whether or not the user is logged in, so the hint runs at
		// most once each time the flag is set.
		boolean hasAuth = BrandRegistry.getInstance().getReady();
		boolean hasPending = BrandRegistry.getInstance().getHasPending();

		// 保留フラグはリセットする
		if (hasPending) {
			BrandRegistry.getInstance().setHasPending(Boolean.FALSE);
		}

		// 未ログインかつ保留中の場合のみ案内アニメーションを表示
		if (!hasAuth && hasPending) {

			// ログイン誘導リンク
			LinearLayout loginBannerLayout = (LinearLayout) rootView.findViewById(ResourceIds.login_banner);
			// The login banner stays visible and clickable for the rest of this view's life; only
			// the hint popup below is dismissed.
			loginBannerLayout.setVisibility(View.VISIBLE);
			loginBannerLayout.setClickable(true);
			loginBannerLayout.setOnClickListener(view -> that.onLoginBannerClick(view));

			// 案内アニメーション
			LinearLayout popupLayout = (LinearLayout)rootView.findViewById(ResourceIds.login_hint_popup);

			// 案内アニメーション準備
			Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), AttrIds.slide_in);
			final Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(), AttrIds.slide_out);

			// アニメーションリスナーの準備
			slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// 開始を遅らせて表示
					animation.setStartOffset(800);
					animation.setDuration(300);

					// ポップアップを表示
					popupLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// タッチで消去
					popupLayout.setOnTouchListener((view, event) -> {
						// ポップアップをすぐに消す
						popupLayout.startAnimation(slideOutAnimation);

						return true;
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animation.setDuration(300);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// ポップアップを非表示
					popupLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			// 閉じるボタンのリスナーを準備
			ImageButton closeButton = (ImageButton) rootView.findViewById(ResourceIds.login_hint_close_button);
			closeButton.setOnClickListener(view -> startLayoutAnimation(popupLayout, slideOutAnimation, view));

			// アニメーションを開始
			popupLayout.startAnimation(slideInAnimation);
		}
	}

	// 再入荷アイテム
	@Override
	public void openReArrival() {
		// Entries opened from the section adapter pass ignoreFilter true, so the brand and
		// follow-brand filters are not carried into the list. onTabSelected passes false and keeps
		// them.
		openSortedList(ListingType.RE_ARRIVAL, true);
	}
	// セール中アイテム
	@Override
	public void openSale() {
		openSortedList(ListingType.SALE, true);
	}
	// プレオーダーアイテム
	@Override
	public void openPreOrder() {
		openSortedList(ListingType.PRE_ORDER, true);
	}
	// 新着アイテム
	@Override
	public void openNewArrival() {
		openSortedList(ListingType.NEW_ARRIVAL, true);
	}
	// ランキング
	@Override
	public void openRanking() {
		openSortedList(ListingType.RANKING, true);
	}

	@Override
	public void onRankingMore() {
		onTabSelected(ListingType.RANKING);
	}

	@Override
	public void onTabSelected(ListingType type) {
		openSortedList(type, false);
	}

	/**
	 * 表示設定時の各種処理
	 */
	@Override
	public View onCreateView(LayoutInflater _inf, ViewGroup _view, Bundle _state) {
		// Runs on every view recreation. The filter, content and sectionAdapter fields outlive the
		// view, so the code below rebuilds views and restores the state they imply.
		final ShopHomeFragment that = this;

		// ヘッダー内のメニュー表示状態に関するフラグ
		headerVisible = true;

		// タブインジケーター
		tabIndicator = (TabIndicator)findActivityView(ResourceIds.tab_indicator);
		tabIndicator.setVisibility(View.VISIBLE);

		// メニュー表示判定用の閾値を設定
		tabIndicator.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener removes itself on the first callback, so scrollThreshold is
					// measured once per view creation. Until then it is 0, and any nonzero scroll
					// counts as past the threshold.
					tabIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					scrollThreshold = tabIndicator.getHeight();
				}
			}
		);

		// ヘッダーのナビゲーションボタンの変更と設定
		BaseFragment.HostListener container = listener;
		container.setPageTitle(getPageType(), null);
		ImageButton back = listener.getBackButton();
		back.setImageResource(IdRes.ic_drawer_menu);
		back.setOnClickListener(null);
		// The drawer button is the header back button with a new icon; clearing and resetting the
		// listener replaces whatever the previous screen attached.
		back.setOnClickListener(v -> that.openDrawer(v));

		// アクティビティビューの再利用時のクリア
		if(_view != null) {
			_view.removeAllViews();
		}

		// レイアウトの生成
		rootView = _inf.inflate(LayoutRes.fragment_shop_home, _view, false);
		final Context context = rootView.getContext();

		// リサイクラービューの設定
		recyclerView = (RecyclerView)rootView.findViewById(ResourceIds.top_recycler_view);
		recyclerView.setHasFixedSize(false);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Accumulates scrolling in one direction only. updateOffset zeroes it when the
			// direction reverses and after each threshold crossing.
			private int scrollY = 0;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int childCount = recyclerView.getChildCount();
				int itemCount = layoutManager.getItemCount();
				int firstItemPosition = layoutManager.findFirstVisibleItemPosition();

				// dy is negated, so scrolling toward later items gives a negative offset that
				// hides the bar, and scrolling back gives a positive offset that shows it.
				updateOffset(firstItemPosition, childCount, itemCount, -dy);
			}

			/**
			 * ヘッダーメニューの再表示／隠ぺい表示の制御
			 */
			void updateOffset(int firstItemPosition, int childCount, int itemCount, int yOffset) {

				if ((scrollY > 0 && yOffset < 0) || (scrollY < 0 && yOffset > 0)) {
					scrollY = 0;
				}

				scrollY += yOffset;

				if (scrollY == 0) {
					return;
				}

				// With scrollThreshold 160 the step is 160 / 8 = 20 px. Three scrolls of -8 px
				// reach -24, which is below -20, so the bar is hidden once and scrollY resets to
				// 0.
				if (scrollY > scrollThreshold / 8) {
					if (!headerVisible) {

						// バーの表示を指示
						listener.setBottomBarVisible(true);
						headerVisible = true;
					}

					scrollY = 0;
				} else if (scrollY < -scrollThreshold / 8) {

					if (headerVisible) {
						// バーの非表示を指示
						listener.setBottomBarVisible(false);
						headerVisible = false;
					}

					scrollY = 0;
				}

				// if we are scrolled down to last item, need toolbar
				int currentItem = itemCount - childCount;
				if (currentItem == firstItemPosition) {
					if (!headerVisible) {

						// バーの表示を指示
						listener.setBottomBarVisible(true);
						headerVisible = true;
					}

					scrollY = 0;
				}
			}
		});

		// コーディネートタブの選択状態を保持（前のアダプターが存在すれば選択状態を引き継ぐ）
		CoordinateTopHeaderTabLayout.Tab tab = ((sectionAdapter == null) ? null : sectionAdapter.getSelectedTab());
		if (tab == null) {
			tab = CoordinateTopHeaderTabLayout.Tab.COORDINATE;
		}

		// セクションアダプターを作成
		sectionAdapter = new TopAdapter(context, this, shopContent, tab);
		recyclerView.setAdapter(sectionAdapter);

		recyclerView.setItemViewCacheSize(20);

		// ブランドパネル
		brandPanel = (ConstraintLayout)rootView.findViewById(ResourceIds.brand_panel);

		// ブランドバナー
		String urlWebStore = ApiEndpoints.urlWebStore;
		// Each banner opens a fixed category path on the web store. The click closes the brand
		// panel and dispatches a UrlEvent, without changing the filter.
		setBannerClick((ImageView)rootView.findViewById(ResourceIds.brand_banner_4a), urlWebStore + "/ap/s/s/category/4/4A?pi=p_sp_md_on");
		setBannerClick((ImageView)rootView.findViewById(ResourceIds.brand_banner_4b), urlWebStore + "/ap/s/s/category/4/4B?pi=p_sp_ed_vq");
		setBannerClick((ImageView)rootView.findViewById(ResourceIds.brand_banner_4c), urlWebStore + "/ap/s/s/category/4/4C?pi=p_sp_ug_ht");

		// ブランドタブ
  		final Set tabViewSet = tabViewIds.entrySet();
  		Iterator it = tabViewSet.iterator();
  		while(it.hasNext()) {
  			// タブビューIDを取得
  			final Map.Entry entry = (Map.Entry)it.next();

  			// タブビューを取得
  			ImageView tabView = (ImageView)rootView.findViewById((Integer)entry.getValue());
  			// entry is declared final inside the loop, so each lambda keeps its own map entry
  			// rather than the iterator's last value.
  			tabView.setOnClickListener(v -> that.onBrandTabClicked(entry, v));
  		}

		// カテゴリパネル
		categoryPanel = (ConstraintLayout)rootView.findViewById(ResourceIds.category_panel);

		// トップタブ
		topTabLayout = (TopTabLayout)rootView.findViewById(ResourceIds.top_tab_layout);
		// onTabChanged first closes the previous tab's panel through onTopTabSelected, then opens
		// or handles the new one. A previous FAVORITE tab needs no closing.
		topTabLayout.setOnSelectListener(new TopTabLayout.OnSelectListener() {
			@Override
			public void onTabSelected(TopTabLayout.TopTabId tabId) {
				that.onTopTabSelected(tabId);
			}

			@Override
			public void onTabChanged(TopTabLayout.TopTabId oldId, TopTabLayout.TopTabId newId) {
				// 古いタブを閉じる
				if(oldId != null) {
					that.onTopTabSelected(oldId);
				}

				// 新しいタブを処理
				switch(newId) {
				case BRAND:
					that.slideBrandPanelIn();
					break;
				case CATEGORY:
					that.slideCategoryPanelIn();
					break;
				case FAVORITE:
					that.onFavoriteTabSelected();
					break;
				default:
					break;
				}
			}
		});

		// フォローブランドまたはブランドのフィルタが有効な場合はタブを表示させる
		if(favoriteOnly || brandId != null) {
			// Re-shows the filter label after view recreation, because the filter fields survived
			// while the new TopTabLayout starts without it.
			topTabLayout.toggleFavoriteLabel();
		}

		// カテゴリリサイクラービューの設定
		RecyclerView brandCategories = (RecyclerView)rootView.findViewById(ResourceIds.category_list);
		brandCategories.setHasFixedSize(false);
		brandCategories.setLayoutManager(new LinearLayoutManager(context));

		// カテゴリアダプター
		brandShortcutAdapter = new CategoryAdapter(context, this);
		// Built empty here; loadProducts fills it with categories and the current filter once
		// content arrives.
		brandCategories.setAdapter(brandShortcutAdapter);

		// 会員登録促進アニメーション
		showLoginHintAnimation();

		return rootView;
	}

	/**
	 * トップタブの選択時に開いているパネルを閉じる
	 */
	private void onTopTabSelected(TopTabLayout.TopTabId tabId) {
		// Closes only the BRAND or CATEGORY panel; every other tab id has nothing to close.
		switch(tabId) {
		case BRAND:
			slideOutViewUp(brandPanel);
			break;
		case CATEGORY:
			slideOutViewUp(categoryPanel);
			break;
		default:
			break;
		}
	}

	/**
	 * フラグメントの再開処理
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Adjust のライフサイクル ON 
		Adjust.onResume();

		listener.unlockDrawer();

		// 商品の再読み込み
		if(needsRefresh) {
			loadProducts();
		}
		else {
			needsRefresh = true;
		}

		// Notice 処理
		if(pendingNoticeId != null && !pendingNoticeId.isEmpty()) {
			// Like the popups below, the notice is handled once, 500 ms later on the main handler:
			// the list has laid out by then, and the transition that showed this screen (showTop
			// after a login) has let go of its lock, so the notice's screen can open.
			AppUtils.createMainHandler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						try {
							// Read and cleared before any routing, so a later resume, or an
							// exception below, never handles the same notice twice.
							String noticeId = pendingNoticeId;
							pendingNoticeId = null;

							JSONObject noticeInfo = NoticeStore.getInstance().findNotice(noticeId);
							if(noticeInfo == null) {
								return;
							}

							MainActivity activity = getMainActivity();
							if(activity == null) {
								return;
							}

							// 通知タイプを解析
							String noticeType = JsonUtils.optStringOrNull(noticeInfo, "notice_type");
							if(noticeType == null || noticeType.isEmpty()) {
								return;
							}

							// 既定のタイプ以外で通知IDリストがある場合は商品・ブランドへ遷移
							boolean itemNotice = !noticeType.equals("notice")
							 && !noticeType.equals("sale")
							 && !noticeType.equals("update_coordinate")
							 && !noticeType.equals("member_stage_up")
							 && noticeInfo.has("notice_id_list");

							if(itemNotice) {
								// 商品IDがある場合は商品詳細に誘導する
								String productId = JsonUtils.optStringOrNull(noticeInfo, "product_id");
								if(!TextUtils.isEmpty(productId)) {
									activity.showProductDetailById(productId);
									return;
								}

								// ブランドIDがある場合はブランド一覧へ遷移
								String brandCode = JsonUtils.optStringOrNull(noticeInfo, "brand_id");
								if(!TextUtils.isEmpty(brandCode)) {
									// The brand route needs a catalog entry with a non-empty
									// value, which becomes the brand part of the notice LoadEvent.
									CategoryCatalog.MapEntry brandData = CategoryCatalog.getInstance().findMapEntryByKey(brandCode);
									if(brandData != null && !brandData.value.isEmpty()) {
										LoadEvent loadEvent = LoadEvent.ofNoticeBrand(noticeId, brandData.value);
										activity.showProductList(loadEvent);
										return;
									}
								}
							}

							// デフォルトの処理
							activity.showMyPage(new FlaggedPointTab(Boolean.FALSE, noticeId));
						}
						catch(Exception e) {
							Logger.error(e);
						}
					}
				}, 500
			);
		}
		else {
			// The menu and popups load only on a resume with no pending notice; a notice resume
			// routes elsewhere and skips them.
			final ShopHomeFragment that = this;

			// 初回
			AppUtils
				.createMainHandler()
				.postDelayed(() -> that.loadInitialContent(), 500);
		}
	}

	/**
	 * Both notice entries open the URL in the in-app web view with the help flag false.
	 */
	@Override public void openNotice(String url) { listener.openWebView(url, false); }
	@Override public void openNoticeDetail(String url) { listener.openWebView(url, false); }
	@Override public void onCoordinateTabChanged(CoordinateTopHeaderTabLayout.Tab tab) { openCoordinateScreen(false, tab); }
	@Override public void openCoordinateAll() { openCoordinateScreen(true, CoordinateTopHeaderTabLayout.Tab.COORDINATE); }

	/**
	 * フラグメントの一時停止処理
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Adjust のライフサイクル OFF 
		Adjust.onPause();
		listener.lockDrawer();

		// The null check covers an onPause before onCreateView has run. When the bar had been
		// hidden by scrolling, it is restored here, since the next screen would otherwise start
		// without it.
		if (tabIndicator != null) {
			tabIndicator.clearAnimation();
			// The bar and its flag are reset to visible, as in onCreateView.
			if (!headerVisible) {
				listener.setBottomBarVisible(true);
			}
			headerVisible = true;
		}
	}

	/**
	 * ページ種別
	 */
	@Override protected BaseFragment.ImageLayout getPageType() { return BaseFragment.ImageLayout.LEFT_CENTER_IMAGE_TYPE; }
	@Override public void openMemberPage() {

		// A fixed user-guide page under the web store URL, opened in the in-app web view.
		listener.openWebView(ApiEndpoints.urlWebStore + "/support/userguide/07.html", false);
	}

	/**
	 * ポイント画面への遷移
	 */
	@Override
	public void openPointHistory() {
		MainActivity activity = getMainActivity();
		if(activity == null) {
			return;
		}

		activity.showMyPage(new PointTabHolder());
	}

	/**
	 * RC ページへの移動（フォローブランド指定を引き継ぐ）
	 */
	@Override
	public void onFavoriteMore() {
		// Only the follow-brand flag is passed on; a selected brand is dropped, unlike
		// onBrandMore.
		listener.openPageType(NewsChannel.RC, favoriteOnly, null);
	}

	/**
	 * ブランドニュースページへの移動
	 */
	@Override
	public void openBrandNews() {
		listener.openPageType(NewsChannel.BRAND, false, null);
	}

	/**
	 * ログイン
	 */
	@Override
	public void openLogin() {
		listener.openLogin(true);
	}

	@Override
	public void onBannerClick(Banner banner) {
		openNavigationItem(banner, false);
	}

  	/**
  	 * メンバーのクリック
  	 */
  	@Override
    public void onCoordinateClick(Member member) {
    	// getMainActivity can return null, for instance when the fragment is detached; every
    	// navigation handler in this class then returns without acting.
    	MainActivity activity = getMainActivity();
    	if(activity == null) {
    		return;
    	}
    	activity.showStaffDetail(member.getId());
 	}

	/**
	 * 商品詳細画面への遷移
	 */
	@Override
	public void onProductClick(Product product) {
		MainActivity activity = getMainActivity();
		if(activity == null) {
			return;
		}
		activity.showProductDetailById(product.getProductId());
	}

	/**
	 * ブランドページへの移動（フィルタを引き継ぐ）
	 */
	@Override
	public void onBrandMore() {
		// Both filter values are passed so the brand page opens with the same restriction as this
		// screen.
		listener.openPageType(NewsChannel.BRAND, favoriteOnly, brandId);
	}

	/**
	 * アウトレットのタップ
	 */
	@Override
	public void openOutlet() {
		listener.openOutlet();
	}

	/**
	 * キャンペーンのタップ
	 */
	@Override
	public void openCampaign() {
		listener.openPageType(NewsChannel.RC, false, null);
	}

  	/**
	 * ショップホーム上のアクション、ホーム側の表示をクリアさせる。
	 */
  	@Override
	public void openRegisterPage() {
		// タブインジケーターを非表示
  		tabIndicator.setVisibility(View.GONE);

  		// The tab indicator is hidden first because the shop-code screen is opened on top of this
  		// one and the indicator belongs to the activity's view.
  		listener.openShopCode();
	}

	@Override
	public void onSectionHeaderClick(String topViewAll, String sort, String title, String category, String subCategory) {
		// Section headers keep the current filter (ignoreFilter false), unlike the TopAdapter
		// shortcuts that open sorted lists.
		openProductsWithFilter(topViewAll, sort, title, category, subCategory, false);
	}

	/**
	 * 商品リスト画面の表示
	 */
	private void openProductsWithFilter(String topViewAll, final String sort, String title, final String category,
	                                    final String subCategory, final boolean ignoreFilter) {
		final MainActivity activity = getMainActivity();
		if(activity == null) {
			return;
		}
		final String viewAllType = topViewAll;

		// A double-brace anonymous HashMap; the instance initializer reads favoriteOnly and
		// brandId at construction, so the event captures the filter as it is at the tap.
		LoadEvent loadEvent = LoadEvent.fromMap(new HashMap() {{
			put("top_view_all", viewAllType);
			put("sort", sort);

			// Exactly one category key is written: "category" when given, otherwise
			// "sub_category", which may then hold null.
			if (category != null) {
				put("category", category);
			} else {
				put("sub_category", subCategory);
			}
			if (!ignoreFilter) {
				// "favorite" is added only when true, as the string "true"; a brand goes in as the
				// single entry "brands[0]".
				if (favoriteOnly) {
					put("favorite", favoriteOnly.toString());
				}
				if (brandId != null) {
					put("brands[0]", brandId);
				}
			}
		}}, title);

		activity.showProductList(loadEvent);
	}

	/**
	 * コーディネート画面の表示
	 * @param isAll フィルタを無視する場合は true
	 * @param tab コーディネートタブの選択状態
	 */
	private void openCoordinateScreen(boolean isAll, CoordinateTopHeaderTabLayout.Tab tab) {
		MainActivity activity = getMainActivity();
		if(activity == null) {
			return;
		}

		// Null means no brand restriction. That covers isAll, no active filter, and the
		// follow-brand filter while no content has loaded.
		List<String> brandIds = null;

		if (!isAll) {
			if (favoriteOnly) {

				// フォローブランド時はフォロー情報からブランドを取得
				if (shopContent != null) {
					brandIds = shopContent.getFavoriteBrandIds();
				}
			} else if (brandId != null) {

				// 特定ブランドをフィルタとして追加
				brandIds = new ArrayList<String>() {{
					add(brandId);
				}};
			}
		}

		// コーディネート画面を表示
		SearchCondition searchCondition = SearchCondition.ofBrands(brandIds);
		activity.showCoordinateList(tab, searchCondition, null, true);
	}

	/**
	 * カテゴリアイテムに応じたフリック画面を表示
	 */
	@Override
	public void onCategoryClick(Category category, boolean isBrand) {
		MainActivity activity = getMainActivity();
		if(activity == null) {
			return;
		}

		// カテゴリ情報を取得
		String catId = null;
		// A null category means all items: no category id and the fixed "all items" label.
		String label = "すべてのアイテム";
		if(category != null) {
			catId = category.getId();
			label = category.getName();
		}

		// フリック画面を表示
		activity.showProductList(
		    LoadEvent.fromMap(
				QueryBuilder.buildCategoryFilters(
					(isBrand && this.brandId == null),
					(isBrand) ? this.brandId : null,
					catId),
				label));
	}

  	/**
	 * レビューアイテムのアクション
	 */
  	@Override
    public void onReviewItemClick(ProductReview review) {
    	MainActivity activity = getMainActivity();
    	if(activity == null) {
    		return;
    	}
    	activity.showProductDetailById(review.getProductId());
  	}

	/**
	 * 一覧を指定したソートで表示
	 * @param type リストタイプ
	 */
	private void openSortedList(ListingType type, boolean ignoreFilter) {
		MainActivity activity = getMainActivity();
		if(activity == null) {
			return;
		}

		// 並び順を取得
		final ListingType filteredType = type;
		final LoadEvent loadEvent = LoadEvent.fromMap(new HashMap() {{
			put("top_view_all", filteredType.getSlug());
			put("sort", filteredType.getSortKey());
			// Only the REVIEW listing adds in_stock=1; the other types send just the slug and sort
			// key.
			if (filteredType == ListingType.REVIEW) {
				put("in_stock", "1");
			}
			if (!ignoreFilter) {
				if (favoriteOnly) {
					put("favorite", favoriteOnly.toString());
				}
				if (brandId != null) {
					put("brands[0]", brandId);
				}
			}
		}}, type.getLabel(favoriteOnly));

		activity.showProductList(loadEvent);
	}

  	@Override
  	public void onStaffCoordinateClick(Snap stylist) {
    	MainActivity activity = getMainActivity();
    	if(activity == null) {
    		return;
    	}
    	activity.showCoordinateDetail(stylist.getId(), true);
  	}

	/**
	 * 選択中のブランドに応じたライブ配信ページを開く
	 */
	@Override
	public void onLiveClick() {
		String liveUrl = null;

		// ブランド未選択時は全体のライブ配信
		if (brandId == null || brandId.isEmpty()) {
			// With no brand selected, the general live page is used. A selected brand whose
			// catalog entry has no subKey opens nothing.
			liveUrl = String.format(Locale.US, "%s%s",
					ApiEndpoints.urlWebStore, "/live");
		} else {

			// 選択中のブランドからURLスラッグを取得
			CategoryCatalog.MapEntry mapEntry = CategoryCatalog.getInstance().findMapEntryByKey(brandId);
			// With a subKey of "xy", the URL is the web store URL followed by "/xy/live".
			if (mapEntry != null && mapEntry.subKey != null && !mapEntry.subKey.isEmpty()) {

				// ライブ配信へのURL
				liveUrl = String.format(Locale.US, "%s/%s%s",
						ApiEndpoints.urlWebStore,
						mapEntry.subKey,
						"/live");
			}
		}

		if (liveUrl == null || liveUrl.isEmpty()) {
			return;
		}

		// Live pages go through dispatchEvent as a UrlEvent rather than the in-app web view used
		// by openWebPage.
		dispatchEvent(new UrlEvent(liveUrl, false));
	}

	/**
	 * Web ページを開く
	 */
	@Override
	public void openWebPage(String url, boolean isHelp) {

		// Web ページ参照のアクション
		listener.openWebView(url, isHelp);
	}

	/**
	 * ゲームポップアップのアクション
	 */
	@Override
	public void onGameStartConfirmed(PromoBanner gamePopup) {

		// MainActivity を保持
		MainActivity activity = getMainActivity();
		if(activity == null) {
			return ;
		}

		// ログインしていない場合はログインを促す
		if (!BrandRegistry.getInstance().getReady()) {
			createChoiceDialog("ログインしてください",
					"会員情報機能を利用するにはログインする必要があります。ログイン画面へ移動しますか？",
					(dlg, n) -> openLoginScreen(activity, dlg, n),
					(dlg, n) -> ignoreDialog(dlg, n));

			return ;
		}

		getRunwayApp().logFirebaseEvent("game_popup", null);

		// Only GAME_POPUP and MYPAGE lead anywhere; other link types do nothing after the event is
		// logged.
		switch (gamePopup.getLinkType()) {

			case GAME_POPUP:

				// ゲームを開く
				activity.openGamification();
				break;

			case MYPAGE:

				// マイページを開く
				activity.showMyPage(new PointTabHolder());
				break ;

			default:
				break;
		} // switch
	}

	/**
	 * 起動ポップアップの表示
	 */
	@Override
	public void onGameStartCancelled(PromoBanner gamePopup) {

		// 起動ポップアップ関連の表示を行う
		showStartPopup();
	}

	/**
	 * ブランドバナーのクリック
	 * @param bannerUrl バナーのURL
	 */
	private void onBannerUrlClick(String bannerUrl, View view) {
		// ブランドジャンル選択パネルを閉じる
		slideOutViewUp(brandPanel);

		// ブランドタブのチェックを解除
		topTabLayout.uncheckTab(TopTabLayout.TopTabId.BRAND);

		// フォローブランドタブが未選択時はタブを表示させる
		if(!topTabLayout.isFavoriteLabelOn()) {
			// Same panel and tab reset as a brand tab tap, but neither filter changes and no
			// reload starts; the banner URL opens instead.
			topTabLayout.toggleFavoriteLabel();
		}

		dispatchEvent(new UrlEvent(bannerUrl, false));
	}

	/**
	 * ログイン促進ポップアップの閉じるボタンのクリック
	 */
	private static void startLayoutAnimation(LinearLayout popupLayout, Animation slideOutAnimation, View view) {
		// ポップアップをすぐに消す
		popupLayout.startAnimation(slideOutAnimation);
	}

	/**
	 * コンテンツの設定
	 */
	public void setContent(JSONObject arguments, boolean needsRefresh, String pendingNoticeId) {
		// コンテンツをセット
		shopContent = new BrandHomeData(arguments);
		this.needsRefresh = needsRefresh;
		this.pendingNoticeId = pendingNoticeId;
	}

	/**
	 * 起動ポップアップの画像クリックで閉じるボタンを押す
	 */
	private void onToggleClick(View v) {
		// toggleButton is assigned in renderStartPopup before this listener is installed, so
		// tapping the first image runs the close button's slide-out.
		toggleButton.callOnClick();
	}

	/**
	 * フィルタに応じたコンテンツの読み込み
	 */
  	private void loadProducts() {
		showSpinner();

  		boolean filterChanged = true;

  		// The filter counts as unchanged only when both brand ids are equal, or both null, and the
  		// follow flag matches. Brand "A" then "A" keeps lastUpdateDate; null then "A" discards it,
  		// forcing a full request.
  		if(brandId != null && prevBrandId != null) {
  			if(brandId.equals(prevBrandId) && favoriteOnly == prevFavoriteOnly) {
  				filterChanged = false;
  			}
  		}
  		else if(brandId == null && prevBrandId == null) {
  			if(favoriteOnly == prevFavoriteOnly) {
  				filterChanged = false;
  			}
  		}

  		prevBrandId = brandId;
  		prevFavoriteOnly = favoriteOnly;

  		if(filterChanged) {
  			lastUpdateDate = null;
  		}

  		// prevBrandId and prevFavoriteOnly were just set to the current filter, so this requests
  		// the current filter with the last update date, which is null after a change.
  		getTopDisplayAt(prevBrandId, prevFavoriteOnly, lastUpdateDate, new ShopApi.ResponseListener() {
			@Override
			public void onFailure(String _err) {
				createAlertDialog(null, getStringResource(StringRes.error_load_failed));
				hideSpinner();
			}

			@Override
			public void onSuccess(JSONObject json) {
	  			try {
	  				// needs_update false means the held content still stands, so only the category
	  				// list is refreshed against the current filter.
	  				if(json.optBoolean("needs_update")) {
	  					// The check time is recorded only when AppUtils.isFeatureEnabled is false;
	  					// otherwise lastUpdateDate stays null and later requests are sent without
	  					// a date.
	  					if(!AppUtils.isFeatureEnabled()) {
	  						// 現在時刻を更新日付として記録
	  						lastUpdateDate = BrandRegistry.getInstance().getLastCheckTime();
	  					}

	  	  			updateToolbarTitle();

	  	  			RecyclerView.Adapter adapter = recyclerView.getAdapter();

	  				if(adapter instanceof TopAdapter) {
	  					TopAdapter topAdapter = (TopAdapter)adapter;

	  					// TopAdapter を更新
	  					shopContent = new BrandHomeData(json);
	  					topAdapter.setData(shopContent, favoriteOnly, brandId, CoordinateTopHeaderTabLayout.Tab.COORDINATE, ShopHomeFragment.this);
		  				topAdapter.notifyDataSetChanged();
	  				}

  					// カテゴリ一覧も更新
  					brandShortcutAdapter.setCategories(shopContent.getCategories(), favoriteOnly, brandId);
	  			}
	  			else {
	  				// When no content has been loaded yet, there are no categories to show and the
	  				// list is left as is.
	  				if (shopContent != null) {
		  				brandShortcutAdapter.setCategories(shopContent.getCategories(), favoriteOnly, brandId);
	  				}
	  			}
	  		} catch (Exception e) {
	  			// アラート表示
	  			String message = e.getMessage();
	  			if (message == null || message.length() == 0) {
	  				message = getStringResource(StringRes.error_load_failed);
	  			}
	  			createAlertDialog(null, message);
	  		} finally {
	  			// This runs after the success path, the no-update path and the alert path alike,
	  			// so the spinner is hidden on every outcome except onFailure, which hides
	  			// it itself.
	  			hideSpinner();
			}
	  	}
	  });
  	}

	private void slideOutViewUp(final View target) {
		// Collapses the view from its current height to zero; a 400 px panel gets a change of -400
		// from a start of 400.
		int oldHeight = target.getHeight();
		Animation anim = new HeightAnimation(target, -oldHeight, oldHeight);
		anim.setDuration(300);
		target.startAnimation(anim);
	}

	/**
	 * 起動ポップアップの表示
	 */
	private void showStartPopup() {

		if (shopContent == null) {
			return;
		}

		// Selects at most one popup per call. Dismissing it calls this method again, so successive
		// calls walk the candidates until none qualifies.
		JSONArray startPopupArray = shopContent.getStartPopups();
		if (startPopupArray == null) {
			return;
		}

		// ポップアップ候補
		List<StartPopup> popupList = StartPopup.parseList(startPopupArray);

		try {
			String userId = AppPrefs.getAppUserId();
			// Without an app user id no popup is shown, since display history is keyed by user.
			if(userId == null) {
				return;
			}

			JSONArray popupInfo = AppPrefs.getStartPopupDisplayInfo();
			if(popupInfo == null) {
				popupInfo = new JSONArray();
			}

			// The count is fixed before the loop; new records are appended only after the loop
			// ends, so the search never meets them.
			int n = popupInfo.length();

			Iterator<StartPopup> iterator = popupList.iterator();
			JSONObject targetPopupInfo = null;
			StartPopup targetPopup;

			// A break leaves targetPopup as the chosen one. Running out of candidates sets it to
			// null, and a continue moves to the next candidate.
			while(true) {
				if (!iterator.hasNext()) {
					targetPopup = null;
					break;
				}
				targetPopup = iterator.next();

				// プレビュー用のポップアップはプレビュー有効時のみ対象
				if (targetPopup.isPreview() && !AppUtils.isFeatureEnabled()) {
					continue;
				}

				String popupId = targetPopup.getPopupId();

				// クーポンコード
				String couponCode = targetPopup.getCouponCode();
				if (couponCode != null && !couponCode.isEmpty()) {
					// A coupon popup qualifies only when it chains to a next popup and the user is
					// logged in.
					if (targetPopup.getNextPopup() == null || !BrandRegistry.getInstance().getReady()) {
						continue;
					}

					String couponCode2 = targetPopup.getCouponCode2();

					// 前回表示から30分経過していなければ対象外
					Date couponDate = AppPrefs.getCouponDate(couponCode, couponCode2);
					// With a coupon last shown at 10:00, the next display time is 10:30; a check
					// time of 10:20 skips it, and 10:30 or later shows it.
					if(couponDate != null) {
						Calendar c = Calendar.getInstance();
						c.setTime(couponDate);
						c.add(Calendar.MINUTE, 30);
						Date nextDispDate = c.getTime();

						if(BrandRegistry.getInstance().getLastCheckTime().compareTo(nextDispDate) < 0) {
							continue;
						}
					}

					// クーポンの表示日時を更新して表示
					AppPrefs.saveCouponDate(couponCode, couponCode2, BrandRegistry.getInstance().getLastCheckTime());

					renderStartPopup(targetPopup);
					return;
				}

				// ユーザID、ポップアップIDで表示済み情報を特定
				targetPopupInfo = null;
				// Linear search for the record matching both the user id and the popup id; the
				// first match wins.
				for (int i = 0; i < n; i++) {
					JSONObject info = popupInfo.getJSONObject(i);
					if (info.getString("user_id").equals(userId)
							&& info.getString("start_popup_id").equals(popupId)) {
						targetPopupInfo = info;
						break;
					}
				}

				// ポップアップの表示が未経験
				if(targetPopupInfo == null) {
					// A popup never shown to this user is chosen at once, with a new record that
					// is filled in and appended after the loop.
					targetPopupInfo = new JSONObject();
					targetPopupInfo.put("user_id", userId);
					targetPopupInfo.put("start_popup_id", popupId);
					break;
				}

				// ステータスが変わっていれば表示
				String status = targetPopup.getStatus();
				// A popup whose server status differs from the recorded one is shown again; a null
				// status always counts as changed.
				if (status == null || !status.equals(targetPopupInfo.getString("status"))) {
					break;
				}

				// 1日1回表示の場合は最終表示の翌日午前6時以降に再表示
				if (!targetPopup.isOnlyOnce() && targetPopup.isDayOnce()) {
					Date lastDate = DateUtils.parseDate(targetPopupInfo.getString("last_opened"), "yyyy/MM/dd HH:mm:ss");
					Calendar c = Calendar.getInstance();
					c.setTime(lastDate);

					c.add(Calendar.DATE, 1);
					c.set(Calendar.HOUR_OF_DAY, 6);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);

					Date nextDispDate = c.getTime();

					if (BrandRegistry.getInstance().getLastCheckTime().compareTo(nextDispDate) >= 0) {
						break;
					}
				}
			}

			// 表示対象がない
			if(targetPopup == null) {
				return;
			}

			// 表示済み情報を更新
			targetPopupInfo.put("last_opened", DateUtils.formatDefault(BrandRegistry.getInstance().getLastCheckTime()));
			targetPopupInfo.put("status", targetPopup.getStatus());
			popupInfo.put(targetPopupInfo);
			AppPrefs.saveStartPopupDisplayInfo(popupInfo);

			renderStartPopup(targetPopup);
		}
		catch(Exception e) {
			// Covers JSON errors such as a stored record without "status" or "last_opened", where
			// getString throws; the popup is then skipped and an alert is shown.
			Logger.error(e);

			// アラート表示
			String errorMessage = e.getMessage();
			if(errorMessage == null || errorMessage.length() == 0) {
				errorMessage = getStringResource(StringRes.error_unknown);
			}
			createAlertDialog(getStringResource(StringRes.error_title), errorMessage);
		}
	}

	/**
	 * 起動ポップアップの表示のレンダリング
	 */
	private void renderStartPopup(final StartPopup targetPopup) {
		final ShopHomeFragment that = this;

		// 画像キャッシュ
		final ImageCacheManager imageCacheManager = ImageCacheManager.getInstance();

		// タイトル
		String title = targetPopup.getPopupName();
		openUrl("起動ポップアップ:" + title);

		TextView popupTitleView = (TextView)rootView.findViewById(ResourceIds.start_popup_title);
		popupTitleView.setSingleLine();
		popupTitleView.setText(title);
		popupTitleView.setVisibility(View.VISIBLE);

		final int defaultVisibility = View.VISIBLE;

		// 画像1
		final ImageView iconView1 = (ImageView)rootView.findViewById(ResourceIds.start_popup_image1);
		// Tapping the main image runs the close button, so it dismisses the popup rather than
		// following its link.
		iconView1.setOnClickListener(v -> that.onToggleClick(v));
		// Starts transparent and fades in over 400 ms once loading finishes. On error the image is
		// cleared but still faded in, so the popup layout stays complete.
		iconView1.setAlpha(0.0F);

		final ImageCacheManager.ImageCallback popupIconCallback = new ImageCacheManager.ImageCallback() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				iconView1.setImageBitmap(bitmap);
				iconView1.animate().setDuration(400).alpha(1).start();
			}

			@Override
			public void onError(Exception e) {
				iconView1.setImageBitmap(null);
				iconView1.animate().setDuration(400).alpha(1).start();
			}
		};
		imageCacheManager.loadStartPopup(targetPopup.getImage1Url(), popupIconCallback);

		// テキスト_1の表示
		final String text1 = targetPopup.getText1();
		TextView textView_1 = (TextView)rootView.findViewById(ResourceIds.start_popup_text1);
		if(text1 != null && !text1.isEmpty()) {
			textView_1.setVisibility(defaultVisibility);
			textView_1.setText(text1);
		}
		else {
			textView_1.setVisibility(View.GONE);
		}

		// テキスト_2の表示
		final String text2 = targetPopup.getText2();
		TextView textView_2 = (TextView)rootView.findViewById(ResourceIds.start_popup_text2);
		if(text2 != null && !text2.isEmpty()) {
			textView_2.setVisibility(defaultVisibility);
			textView_2.setText(text2);
		}
		else {
			textView_2.setVisibility(View.GONE);
		}

		// 分離線の表示
		View textView_sep = rootView.findViewById(ResourceIds.start_popup_separator);
		// The separator appears only when both texts are present, so it never sits above or below
		// an empty line.
		if(text1 != null && !text1.isEmpty() && text2 != null && !text2.isEmpty()) {
			textView_sep.setVisibility(defaultVisibility);
		}
		else {
			textView_sep.setVisibility(View.GONE);
		}

		// 画像2の有無
		String image2Url = targetPopup.getImage2Url();
		final ImageView iconView2 = (ImageView)rootView.findViewById(ResourceIds.start_popup_image2);
		if(image2Url != null && !image2Url.isEmpty()) {
			iconView2.setVisibility(defaultVisibility);
			iconView2.setAlpha(0.0F);

			final ImageCacheManager.ImageCallback callback2 = new ImageCacheManager.ImageCallback() {
				@Override
				public void onLoaded(Bitmap bitmap) {

					iconView2.setImageBitmap(bitmap);
					iconView2.animate().setDuration(400).alpha(1).start();
				}

				@Override
				public void onError(Exception e) {

					iconView2.setImageBitmap(null);
					iconView2.animate().setDuration(400).alpha(1).start();
				}
			};
			imageCacheManager.loadStartPopup(image2Url, callback2);
		}
		else {
			iconView2.setVisibility(View.GONE);
		}

		// アクション先へのリンクボタン
		// アクションリンク対応しているもののみ
		Button popupLinkButton = (Button)rootView.findViewById(ResourceIds.start_popup_link_button);
		// The link button shows only for targets the app supports, matching handlePopupAction,
		// which does nothing for unsupported ones.
		if (targetPopup.isTargetSupported()) {
			popupLinkButton.setVisibility(defaultVisibility);
			popupLinkButton.setText(targetPopup.getLinkText());
			popupLinkButton.setOnClickListener(v -> that.onPopupButtonClick(targetPopup, v));
		} else {

			// 未サポートは非表示
			popupLinkButton.setVisibility(View.GONE);
		}

		LinearLayout popupLayout = (LinearLayout)rootView.findViewById(ResourceIds.start_popup_layout);

		// 案内アニメーション準備
		Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), AttrIds.slide_in);
		final Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(), AttrIds.slide_out);

		// アニメーションリスナーの準備
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 開始を遅らせて表示
				animation.setStartOffset(800);
				animation.setDuration(300);

				// ポップアップを表示
				popupLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// クリックで消去
				popupLayout.setOnClickListener(
					v -> {
						// アニメーション中でない場合のみ実行
						Animation ctrlAnimation = popupLayout.getAnimation();
						// Taps are ignored while an animation is running on the layout, so
						// repeated taps cannot restart the slide-out or cut the slide-in short.
						if(ctrlAnimation == null || !ctrlAnimation.hasStarted() || ctrlAnimation.hasEnded()) {
							popupLayout.startAnimation(slideOutAnimation);
						}
					});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animation.setDuration(300);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// ポップアップを非表示
				popupLayout.setVisibility(View.GONE);

				// After dismissal, a coupon popup with a next popup logs in to show it; otherwise
				// showStartPopup picks the next candidate. The history saved before rendering
				// keeps the same popup from being chosen again under the rules above.
				String couponCode = targetPopup.getCouponCode();
				if(couponCode != null && !couponCode.isEmpty()) {

					// 次のポップアップがあればログインして表示させる
					StartPopup nextPopup = targetPopup.getNextPopup();
					if (nextPopup == null) showStartPopup();
					else
					loginForPopup(targetPopup);
				}
				else {

					// ポップアップを消した後に、さらにポップアップを表示させる
					showStartPopup();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// 閉じるボタンのリスナーを準備
		toggleButton = (ImageButton)rootView.findViewById(ResourceIds.start_popup_close_button);
		// The close button and the layout click both start the same slide-out, whose end handler
		// moves the chain on.
		toggleButton.setOnClickListener(view -> startPopupLayoutAnimation(popupLayout, slideOutAnimation, view));

		// アニメーションを開始
		popupLayout.startAnimation(slideInAnimation);
	}

	/**
	 * 起動ポップアップアクションの処理
	 * @param targetPopup 起動ポップアップ
	 */
	private void handlePopupAction(StartPopup targetPopup) {

		// メインアクティビティを取得
		final MainActivity activity = getMainActivity();
		if(activity == null) {
			return;
		}

		// The sort is added before the support check; for unsupported targets the map is simply
		// dropped.
		Map filters = new HashMap<>();

		// 並び順が指定されている場合はフィルタに追加
		String sortType = targetPopup.getSortType();
		if (sortType != null && !sortType.isEmpty()) {
			filters.put("sort", sortType);
		}

		/*
		 * 未サポートの場合は何もしない
		 */
		if (!targetPopup.isTargetSupported()) {
			return;
		}

		/*
		 * アクション種別がバナーでない場合は一覧を表示する
		 */
		if (!targetPopup.isTargetBanner()) {

			// Non-banner targets open a product list filtered by the popup id, with an empty
			// title.
			filters.put("start_popup_id", targetPopup.getPopupId());

			LoadEvent loadEvent = LoadEvent.fromMap(filters, "");
			activity.showProductList(loadEvent);
			return ;
		}

		/*
		 * バナー情報のポップアップの場合
		 */
		String bannerInfo = targetPopup.getBanner();
		if (bannerInfo == null || bannerInfo.isEmpty()) {
			return ;
		}

		JSONObject bannerJsonObject = null;
		try {
			// Invalid JSON leaves null, which is handed to Banner.parse; a null result ends the
			// action with nothing opened.
			bannerJsonObject = new JSONObject(bannerInfo);

		} catch (JSONException jsonException) {
			bannerJsonObject = null;
		}

		Banner parsedBanner = Banner.parse(bannerJsonObject, new HashMap<>());
		if (parsedBanner == null) {
			return ;
		}

		openNavigationItem(parsedBanner, false);
	}

	/**
	 * 会員情報をロード
	 */
	private void loadMemberInfo(final MenuAdapter adapter) {
		// 会員情報を取得
		MemberApi.getUser(new MemberApi.ApiCallback() {
			@Override
			public void onSuccess(String xml) {
				// 会員情報の解析
				CustomerProfileParser.CustomerProfile profile = CustomerProfileParser
					.parseCustomerXml(xml);
				if (profile == null) {
					// An unparsable profile goes to this callback's own error handler with no code
					// or message, which produces the generic message.
					onError(null, null);
					return;
				}

				// 会員情報を保持
				String rcUserId = profile.getExtCustomerCode();
				List priceGroups = profile.getPriceGroups();
				String familyName = profile.getFamilyName();
				String givenName = profile.getGivenName();
				AppPrefs.saveRcUserId(rcUserId);
				BrandRegistry.getInstance().setEntries(priceGroups);

				// 会員情報の表示
				adapter.updateMemberInfo(familyName, givenName);

				// ポイント情報を取得
				MemberApi.getPoints(new MemberApi.ApiCallback() {
					@Override
					public void onSuccess(String xml) {
						// ポイント情報の解析
						PointCouponParser.CustomerPoints points = PointCouponParser.parseCustomerXml(xml);
						if (points == null) {
							onError(null, null);
							return;
						}

						// ポイント情報の表示
						adapter.updatePoints(points.getTotalAmount(), points.getPoints());
					}

					@Override
					public void onError(String errorCode, String errorMessage) {
						if (errorCode != null && !errorCode.isEmpty())
							errorMessage = String.format(Locale.US,
									"ポイント情報の取得に失敗しました。[%s]",
									errorCode);
						else if (errorMessage == null || errorMessage.isEmpty())
							errorMessage = "ポイント情報の取得に失敗しました。";

						createAlertDialog(null, errorMessage);
					}
				});
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				if (errorCode != null && !errorCode.isEmpty()) {
					// "E001" gets a re-login message; any other non-empty code is shown in
					// brackets after the generic message.
					if (errorCode.equals("E001")) {
						errorMessage = "ログインIDかパスワードに誤りがあります。再ログインを行ってください。";
					} else {
						errorMessage = String.format(Locale.US,
								"会員情報の取得に失敗しました。[%s]",
								errorCode);
					}
				} else if (errorMessage == null || errorMessage.isEmpty()) {
					errorMessage = "会員情報の取得に失敗しました。";
				}

				createAlertDialog(null, errorMessage);
			}
		});
	}

	/**
	 * メニュー項目表示設定
	 */
	private void setupCoordinateList() {
		// コンテキストが得られない場合は無処理
		Context context = getContext();
		// getContext is null when the fragment is detached, which can happen by the time the
		// delayed runnable from onResume runs.
		if(context == null) return;

		// レイアウト構成
		RecyclerView menuListView = (RecyclerView)findActivityView(ResourceIds.menu_list);
		menuListView.setLayoutManager(new LinearLayoutManager(context));

		// Members who are logged in get member and point details loaded into the menu; for others
		// the adapter is built with hasAuth false and nothing is fetched.
		boolean hasAuth = BrandRegistry.getInstance().getReady();
		BannerEntry coordinate = getFirstSection();
		MenuAdapter menuAdapter = new MenuAdapter(context, hasAuth, coordinate, this);
		menuListView.setAdapter(menuAdapter);

		// 会員情報・ポイントを取得
		if (hasAuth) {
			loadMemberInfo(menuAdapter);
		}
	}

	private BannerEntry getFirstSection() {
		if (shopContent == null) {
			return null;
		}

		List<BannerEntry> shopHomeSectionList = shopContent.getInformations();
		if (shopHomeSectionList == null || shopHomeSectionList.isEmpty()) {
			return null;
		}

		// The menu receives only the first information section, or null when there is no content
		// or no sections.
		return shopHomeSectionList.get(0);
	}

	/**
	 * フィルタをクリア
	 */
	private void resetFilters() {
		// フォローブランドフィルタをオフに
		favoriteOnly = Boolean.FALSE;

		// 選択中ブランドをクリア
		brandId = null;

		// Clears the content and pending notice too, but not prevBrandId or prevFavoriteOnly, so
		// the next loadProducts compares against the last request made.
		shopContent = null;
		pendingNoticeId = null;
	}

	/**
	 * フィルタリングを設定
	 */
	public void applyFilter(Boolean favorite, String brand) {
		// フィルタ設定を変更
		favoriteOnly = favorite;
		// Dereferences topTabLayout, so it must be called after onCreateView has run.
		brandId = brand;

		// フィルタの有無とタブの表示状態が合わない場合はタブを切り替える
		if ((topTabLayout.isFavoriteLabelOn()
		 && (!favoriteOnly && brandId == null))
		 || (!topTabLayout.isFavoriteLabelOn()
		 && (favoriteOnly || brandId != null))) {
			// The label is toggled when it is on while no filter is set, or off while one is set.
			topTabLayout.toggleFavoriteLabel();
		}

		// 商品の読み込み
		loadProducts();
	}

  	/**
	 * ツールバータイトルの更新
	 */
	private void updateToolbarTitle() {
		// With a brand selected but no catalog name, the title is left unchanged; the follow and
		// all titles apply only when no brand is selected.
		if(brandId != null) {
			// ブランドタイトルを取得
			CategoryCatalog.MapEntry brandData = CategoryCatalog.getInstance().findMapEntryByKey(brandId);
			if(brandData != null && !TextUtils.isEmpty(brandData.value)) {
				openUrl(String.format(Locale.US, "%sトップ", brandData.value));
			}
			return;
		}

		if(favoriteOnly) {
			openUrl("FAVORITEトップ");
		}
		else {
			openUrl("ALLトップ");
		}
	}

	/**
	 * 指定ビューを指定の高さまでアニメーション
	 * @param view
	 * @param yDelta
	 */
	private void slideViewTo(final View view, int yDelta) {
		// The change is target minus current height: growing from 0 to a 120 px target gives +120,
		// and a panel already at 120 gives 0.
		int oldHeight = view.getHeight();
		Animation anim = new HeightAnimation(view, yDelta - oldHeight, oldHeight);
		anim.setDuration(300);
		view.startAnimation(anim);
	}

	/**
	 * ImageView バナーのクリック処理を追加
	 */
	private void setBannerClick(ImageView imageView, String url) {
		// Each banner keeps its own URL in the lambda; onBannerUrlClick closes the brand panel
		// before opening it.
		imageView.setOnClickListener(view -> onBannerUrlClick(url, view));
	}

}
