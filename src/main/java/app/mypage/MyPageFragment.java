/*
 * Builds and refreshes a member "my page" list. Each resume shows a spinner and, half a second
 * later, reloads the member profile, points and shop coupons (when a brand login is ready)
 * together with notices, then rebuilds the RecyclerView adapter from those fields and the selected
 * point, notice and recommend tabs. A status map shared by the load callbacks decides when the
 * requests have finished, and only then is the adapter built. The first time scrolling stops after
 * a rebuild, five recommendation requests start, and their results are cached per tab and pushed
 * into the adapter as they arrive. Adapter callbacks route taps to screens of the main activity,
 * web pages, a member card screen or a barcode reader, many of them behind a login prompt, and an
 * action queued through setPendingAction runs after the next adapter build once the activity's
 * transition lock is released.
 */
package app.mypage;

import app.ui.holder.MyPageAdapter;

import app.customer.CustomerProfileParser;
import app.customer.CustomerProfileParser.CustomerProfile;
import app.customer.PointCouponParser;
import app.customer.PointCouponParser.CouponDetail;
import app.customer.PointCouponParser.CustomerPoints;
import app.customer.PointCouponParser.MemberStage;
import app.customer.PointCouponParser.ShopCoupon;

import app.config.ApiEndpoints;
import app.config.BrandRegistry;
import app.config.AttrIds;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;

import app.common.AppUtils;
import app.common.JsonUtils;

import app.api.RecommendApi;
import app.api.RecommendApi.PageSpec;
import app.api.ShopApi;

import app.catalog.ItemList;
import app.catalog.Product;

import app.fragment2.BaseFragment.ImageLayout;

import app.product.ItemDetail;
import app.product.ProductInfo;
import app.product.ProductSummary;
import app.product.SelectableItem;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.BarcodeReaderActivity;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.MemberCardActivity;
import com.dranolix.app.msrc.widget.NoticeContentLayout.NoticeItem;
import com.dranolix.app.msrc.widget.NoticeTabLayout;
import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout;
import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout.PointTabType;
import com.dranolix.app.msrc.widget.my_page.recommend.MyPageRecommendTabLayout.MyPageTabType;
import com.dranolix.app.msrc.widget.purchase_history.PurchaseHistoryTabLayout.PurchaseHistoryTabType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPageFragment extends PurchaseVerifyFragment implements MyPageAdapter.MyPageListener, MyPagePointTabLayout.ViewAllListener {
    private View mFragmentView;
    private RecyclerView mRecyclerView;
    private MyPageAdapter mAdapter;

    /**
     * Both launchers are registered in onCreateView; the member card one reports to
     * onMemberCardResult, and the second one, used by openBarcodeReader, reports to
     * onBarcodeResult.
     */
    private ActivityResultLauncher mMemberCardResult;
    private ActivityResultLauncher mGamificationResult;

    /**
     * These are set only by a successful profile response in loadUserData, so they stay null until
     * one arrives; openSettings, showMemberCard and onNoticeDetailClicked test mUser to decide
     * whether to ask for login instead.
     */
    private CustomerProfile mUser;
    private CustomerPoints mPoint;
    private List<ShopCoupon> mShopList;

    /**
     * Both come from the parsed member stage: the brand id is handed to the member card on
     * onMemberClicked, and the rank-up text is passed into ItemDetail for the adapter.
     */
    private String mCardBrandId;
    private String mCardBrandName;

    /**
     * Each recommend tab keeps the request id of its last response, used when reporting clicks,
     * and its detailed item list; the lists start empty so setupAdapter can push them before any
     * fetch completes, and the staff pair follows the same pattern.
     */
    private String mRqidAll;
    private List mItemsAll = new ArrayList<>();
    private String mRqidTop;
    private List mItemsTop = new ArrayList<>();
    private String mRqidBottom;
    private List mItemsBottom = new ArrayList<>();
    private String mRqidOnePiece;
    private List mItemsOnePiece = new ArrayList<>();
    private String mStaffRqid;
    private List mItemsStaff = new ArrayList<>();

    /**
     * Set after each adapter build and cleared by the first idle scroll, so fetchMyPageData runs
     * once per build.
     */
    private boolean mIsNeedLayoutUpdate;
    /**
     * Filled by setPendingAction and cleared by handlePendingAction as it dispatches, so a queued
     * action runs at most once.
     */
    private PointTabHolder mNeedAction = null;
    /**
     * These selections survive adapter rebuilds because setupAdapter passes them to every new
     * adapter.
     */
    private PointTabType mCurPointTab = PointTabType.COUPON;
    private NoticeTabLayout.TabType mCurNoticeTab = NoticeTabLayout.TabType.NEWS;
    private MyPageTabType mCurRecommendTab = MyPageTabType.ALL;

    /**
     * Replaced by a new LoadStatusMap at the start of each loadUserData call; null before the
     * first load.
     */
    private HashMap<String, Boolean> mLoadStatus = null;

    public static MyPageFragment newInstance() {
        return new MyPageFragment();
    }

    /**
     * onResume: スピナーを表示し、少し遅らせてからデータを取得し画面を再構築する
     */
    @Override
    public void onResume() {
        super.onResume();

        // スピナーを表示する
        showSpinner();

        // 500ms後にデータ再取得して再構築する
        Handler handler = AppUtils.createMainHandler();
        // The reload runs 500 ms after the page is shown. On success it rebuilds the adapter, and
        // on failure it only hides the spinner and keeps the current adapter.
        handler.postDelayed(this::loadAfterDelay, 500);
    }

    @Override
    protected ImageLayout getPageType() {
        return ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        openUrl("マイページ");

        listener.setPageTitle(getPageType(), getStringResource(StringRes.myPageTitle));

        mFragmentView = inflater.inflate(LayoutRes.fragmentMyPage, container, false);
        findActivityView(ResourceIds.headerView).setVisibility(View.VISIBLE);

        Context ctx = mFragmentView.getContext();

        mRecyclerView = mFragmentView.findViewById(ResourceIds.myPageList);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        mRecyclerView.setLayoutManager(layoutManager);

        // The listener lives as long as the view, but it only does work while mIsNeedLayoutUpdate
        // is set, so recommendations are fetched only after the list has been scrolled and come to
        // rest following an adapter build.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Adapter 構築後、最初にスクロールが止まったときにおすすめ商品を取得する
                if (mIsNeedLayoutUpdate && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Clearing the flag before fetching keeps later scroll stops from repeating
                    // the five requests until the next rebuild sets it again.
                    mIsNeedLayoutUpdate = false;
                    fetchMyPageData();
                }
            }
        });

        // Registration happens while the view is created, before the fragment is started, as the
        // Activity Result API requires; later launches reuse these launchers.
        mMemberCardResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onMemberCardResult((ActivityResult) result)
        );

        mGamificationResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onBarcodeResult((ActivityResult) result)
        );

        return mFragmentView;
    }

    /**
     * setupAdapter: データ取得後に呼ばれ、Adapter を構築する
     */
    private void setupAdapter() {
        // 表示を更新する
        hideSpinner();

        Context ctx = mFragmentView.getContext();
        // A new adapter is created on every successful load rather than updated, so tab selections
        // carry over only through the mCur tab fields passed in here.
        mAdapter = new MyPageAdapter(
                ctx,
                this,
                new ItemDetail(mUser, mPoint, mShopList, mCardBrandName),
                mCurPointTab,
                mCurNoticeTab,
                mCurRecommendTab
        );
        mRecyclerView.setAdapter(mAdapter);

        // スクロール停止時におすすめ商品を取得する
        mIsNeedLayoutUpdate = true;

        // 選択中のおすすめタブのリストを表示する
        switch (mCurRecommendTab) {
            // Each case first pushes the cached list through showRecommendList, which passes true,
            // and then pushes the same list again directly with false; a tab with no stored result
            // yet shows the empty list from field initialisation.
            case ALL:
                showRecommendList(MyPageTabType.ALL);
                mAdapter.updateRecommend(mItemsAll, false);
                break;
            case TOP:
                showRecommendList(MyPageTabType.TOP);
                mAdapter.updateRecommend(mItemsTop, false);
                break;
            case BOTTOM:
                showRecommendList(MyPageTabType.BOTTOM);
                mAdapter.updateRecommend(mItemsBottom, false);
                break;
            case ONE_PIECE:
                showRecommendList(MyPageTabType.ONE_PIECE);
                mAdapter.updateRecommend(mItemsOnePiece, false);
                break;
            default:
                showRecommendList(MyPageTabType.ALL);
                mAdapter.updateRecommend(mItemsAll, false);
                break;
        }

        // スタッフのおすすめ商品を、現在取得できているデータで表示する
        mAdapter.updateRecommendStaff(mItemsStaff, false);

        // 保留中のアクションがあれば実行する
        if (mNeedAction != null) {
            // The pending action is posted rather than run at once, and PendingActionRunner keeps
            // reposting it while the activity's transition lock is held.
            MainActivity activity = getMainActivity();
            if (activity != null) {
                Handler handler = AppUtils.createMainHandler();
                handler.post(new PendingActionRunner(this, activity, handler));
            }
        }
    }

    /**
     * Cancel path of the delayed reload: only the spinner is hidden, so an adapter from an earlier
     * successful load stays on screen.
     */
    private static void refreshScreen(MyPageFragment self) {
        self.hideSpinner();
    }

    /**
     * loadAfterDelay: 遅延実行でデータを再取得して画面を再構築する
     */
    private void loadAfterDelay() {
        MyPageFragment self = this;
        loadUserData(
                () -> self.setupAdapter(),
                () -> refreshScreen(self)
        );
    }

    private void refreshAdapter() {
        mAdapter.notifyPointChanged();
    }

    /**
     * Dispatches on the runtime class of mNeedAction, and only the first matching branch runs.
     * Each branch clears mNeedAction, even when the activity is null and nothing opens, so an
     * action is never retried. The purchase step, expiring, store, summary, purchase mode and
     * charge branches also require BrandRegistry to report ready and show the login dialog
     * instead. The flagged, coupon, granted and consumed branches navigate without that check.
     */
    private void handlePendingAction() {
        ViewTreeObserver vto = mFragmentView.getViewTreeObserver();
        if (mNeedAction instanceof FlaggedPointTab) {
            FlaggedPointTab action = (FlaggedPointTab) mNeedAction;
            boolean flag = action.getFlag();
            String text = action.getText();
            // A set flag opens the notice list on the NEWS tab; otherwise a non-null text is
            // opened as a single notice id, and a null text does nothing.
            if (flag) {
                listener.openNoticeList(NoticeTabLayout.TabType.NEWS);
            } else if (text != null) {
                listener.openNotice(text);
            }
            mNeedAction = null;
        } else if (mNeedAction instanceof PurchaseStepTab) {
            PurchaseStepTab action = (PurchaseStepTab) mNeedAction;
            // The action is cleared before the login check, so a user who declines login does not
            // see it again after the next rebuild.
            mNeedAction = null;
            MainActivity activity = getMainActivity();
            if (activity != null) {
                // ログインしない場合は、pageに飛ばない
                if (!BrandRegistry.getInstance().getReady()) {
                    showLoginRequired();
                    return;
                }

                // A section not listed in this switch leaves the page without navigating.
                switch (action.getSection()) {
                    case TOP:
                        activity.showAccountSettings();
                        break;
                    case CONFIRM:
                        activity.showAccountUpdater();
                        break;
                    case SHIPPING:
                        activity.showAddressBook();
                        break;
                    case PAYMENT:
                        activity.showPaymentSettings();
                        break;
                    case MAIL_MAGAZINE:
                        activity.showMailMagazine();
                        break;
                }
            }
        } else if (mNeedAction instanceof CouponPointTab) {
            mNeedAction = null;
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.showBrands(true, false);
            }
        } else if (mNeedAction instanceof GrantedPointTab) {
            mNeedAction = null;
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.showNotificationSettings(true, false);
            }
        } else if (mNeedAction instanceof ExpiringPointTab) {
            mNeedAction = null;
            MainActivity activity = getMainActivity();
            if (activity != null) {
                // ログインしない場合は、pageに飛ばない
                if (!BrandRegistry.getInstance().getReady()) {
                    showLoginRequired();
                    return;
                }

                // A null brand id means the member card gets no default card brand;
                // showMemberCardOrLoad reuses mUser when present and otherwise loads the profile
                // first.
                showMemberCardOrLoad(null);
            }
        } else if (mNeedAction instanceof StorePointTab) {
            mNeedAction = null;
            MainActivity activity = getMainActivity();
            if (activity != null) {
                // ログインしない場合は、pageに飛ばない
                if (!BrandRegistry.getInstance().getReady()) {
                    showLoginRequired();
                    return;
                }

                showCouponList();
            }
        } else if (mNeedAction instanceof SummaryPointTab) {
            mNeedAction = null;
            MainActivity activity = getMainActivity();
            if (activity != null) {
                // ログインしない場合は、pageに飛ばない
                if (!BrandRegistry.getInstance().getReady()) {
                    showLoginRequired();
                    return;
                }

                // The first shop coupon in mShopList order that carries a detail is the one
                // opened.
                CouponDetail detail = null;
                for (ShopCoupon shop : mShopList) {
                    if (shop.getDetail() != null) {
                        detail = shop.getDetail();
                        break;
                    }
                }

                // 詳細が無い場合は、pageに飛ばない
                if (detail == null) {
                    return;
                }

                showCouponDetail(detail);
            }
        } else if (mNeedAction instanceof PurchaseModeTab) {
            PurchaseModeTab action = (PurchaseModeTab) mNeedAction;
            mNeedAction = null;
            MainActivity activity = getMainActivity();
            if (activity != null) {
                // ログインしない場合は、purchaseに飛ばない
                if (!BrandRegistry.getInstance().getReady()) {
                    showLoginRequired();
                    return;
                }

                // Each history mode maps to one purchase history tab: online, shop or item view;
                // other modes do nothing.
                switch (action.getMode()) {
                    case PURCHASE_ONLINE:
                        activity.showPurchaseHistory(PurchaseHistoryTabType.ONLINE);
                        break;
                    case PURCHASE_STORE:
                        activity.showPurchaseHistory(PurchaseHistoryTabType.SHOP);
                        break;
                    case BROWSING:
                        activity.showPurchaseHistory(PurchaseHistoryTabType.ITEM_VIEW);
                        break;
                }
            }
        } else if (mNeedAction instanceof ChargePointTab) {
            mNeedAction = null;
            MainActivity activity = getMainActivity();
            if (activity != null) {
                // ログインしない場合は、pageに飛ばない
                if (!BrandRegistry.getInstance().getReady()) {
                    showLoginRequired();
                    return;
                }

                activity.showRunwayPassport();
            }
        } else if (mNeedAction instanceof ConsumedPointTab) {
            mNeedAction = null;
            MainActivity activity = getMainActivity();
            if (activity != null) {
                openBarcodeReader();
            }
        }
    }

    /**
     * initLoadStatus: ロード状態マップを初期化する
     */
    private void initLoadStatus() {
        // A fresh map replaces the old one, so any earlier progress is discarded, and both keys
        // start as null, meaning not finished.
        mLoadStatus = new LoadStatusMap();
    }

    /**
     * checkLoadStatus: ロード状態マップをチェックし、全て true なら onApply、いずれか false なら retry と onCancel を呼ぶ
     * null の項目があれば何もしない
     */
    private void checkLoadStatus(Runnable retry, Runnable onCancel, Runnable onApply) {
        // A single false value ends the pass at once. It resets the spinner, resets the map to
        // all-null through retry, and then runs the cancel callback. Apply runs only when every
        // key is true, so whichever of the user and notice requests finishes last triggers
        // setupAdapter.
        for (String key : mLoadStatus.keySet()) {
            // HashMap gives no fixed key order, so when one entry is still null and another is
            // already false, whichever is visited first decides between waiting and cancelling.
            Boolean value = mLoadStatus.get(key);
            if (value == null) {
                // null 項目があるので待機
                return;
            } else if (!value) {
                resetSpinner();
                retry.run();
                onCancel.run();
                return;
            }
        }

        // 全て true なので成功
        onApply.run();
    }

    /**
     * markNoticeHistoryLoaded: ロード状態マップのnoticeHistoryをtrueにして check 呼び出す
     */
    private void markNoticeHistoryLoaded(Runnable runnable) {
        // Worked case, logged out: loadUserData has already set user and point to true, so this
        // write makes all three entries true and the check runs apply (setupAdapter for a page
        // reload), while markNoticeHistoryFailed's false would lead to retry and cancel instead.
        mLoadStatus.put("notice_history", true);
        runnable.run();
    }

    /**
     * markNoticeHistoryFailed: ロード状態マップのnoticeHistoryをfalseにして check 呼び出す
     */
    private void markNoticeHistoryFailed(Runnable runnable) {
        mLoadStatus.put("notice_history", false);
        runnable.run();
    }

    /**
     * Loads the profile and notices and then runs apply or cancel. It is used both by the delayed
     * page reload and by showMemberCardOrLoad, and both share mLoadStatus, so starting one load
     * resets the progress of any other still running.
     */
    private void loadUserData(Runnable apply, Runnable cancel) {
        MyPageFragment self = this;
        Runnable retry = () -> self.initLoadStatus();
        // Runs once up front so the map exists before either request can report; checkLoadStatus
        // runs the same runnable again on failure to return every entry to null.
        retry.run();

        Runnable check = () -> self.checkLoadStatus(retry, cancel, apply);
        // With a ready brand login the profile is requested, and the user entry is left null until
        // it answers; without login the profile is treated as done.
        if (BrandRegistry.getInstance().getReady()) {
            SelectableItem item = BrandRegistry.getInstance().getCallback();
            // 会員情報が取得できない場合はエラー表示
            if (item == null) {
                // This early return also skips loadNoticesThen, so the alert and cancel are the
                // whole result of this call.
                createAlertDialog(getStringResource(StringRes.errorTitle), "会員情報の取得に失敗しました。");
                cancel.run();
                return;
            }

            String memberId = item.getId();
            ShopApi.getMyPage(item.getName(), memberId, new ShopApi.ResponseListener() {
                @Override
                public void onSuccess(JSONObject res) {
                    CustomerProfile user = CustomerProfileParser.parseUserJson(res);
                    CustomerPoints point = PointCouponParser.parsePoints(res);
                    List<ShopCoupon> shopList = PointCouponParser.parseShopCoupons(res);
                    // The fields are stored before the member stage is checked, so a response
                    // without a stage still replaces mUser, mPoint and mShopList even though the
                    // load then counts as failed.
                    mUser = user;
                    mPoint = point;
                    mShopList = shopList;

                    MemberStage member = PointCouponParser.parseMemberStage(res);
                    if (member == null) {
                        // Routes through onFailure with a null reason, which makes the alert show
                        // the default error message.
                        onFailure(null);
                        return;
                    }

                    mCardBrandId = member.getBrandId();
                    mCardBrandName = member.getRankUpText();
                    // Only this path writes the user entry; the failure path calls cancel without
                    // touching the map, so user stays null and a later notice result makes the
                    // check wait instead of applying.
                    getLoadStatus(MyPageFragment.this).put("user", true);
                    check.run();
                }

                @Override
                public void onFailure(String reason) {
                    // 失敗
                    String msg = (reason == null || reason.isEmpty()) ? getStringResource(StringRes.defaultErrorMessage) : reason;
                    createAlertDialog(null, msg);
                    // cancel runs here directly, outside checkLoadStatus; for the page reload it
                    // hides the spinner, for showMemberCardOrLoad it does nothing.
                    cancel.run();
                }
            });
        } else {
            // 未ログイン時はユーザー情報とポイントを取得済みとして扱う
            mLoadStatus.put("user", true);
            // The point entry is added only on this path; with login the map holds just the two
            // keys from LoadStatusMap.
            mLoadStatus.put("point", true);
        }

        // お知らせを取得し、結果をロード状態に反映する
        loadNoticesThen(() -> markNoticeHistoryLoaded(check),
                () -> markNoticeHistoryFailed(check)
        );
    }

    private static HashMap<String, Boolean> getLoadStatus(MyPageFragment self) {
        return self.mLoadStatus;
    }

    /**
     * Starts five independent requests with no ordering between them. Errors are ignored, so a
     * failed tab keeps its previous list. The four category responses go through parseItems and
     * fetchRecommendDetails before reaching a cache, while the staff response already arrives as
     * an item list.
     */
    private void fetchMyPageData() {
        // 全商品
        RecommendApi.fetchRecommend(null, null, null, 50, RecommendApi.PageSpec.MY_PAGE, new RecommendApi.RecommendCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // The rqid is stored even when parseItems yields null, so clicks may be reported
                // with the new id while the tab still shows its older list.
                mRqidAll = JsonUtils.optStringOrNull(res,"rqid");
                JSONArray array = res.optJSONArray("items");
                List<ProductSummary> itemList = parseItems(array);
                applyRecommendList(itemList, MyPageTabType.ALL);
            }

            @Override
            public void onError(String error) {
            }
        });

        // トップス
        RecommendApi.fetchTopRecommend(new RecommendApi.RecommendCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                mRqidTop = JsonUtils.optStringOrNull(res,"rqid");
                JSONArray array = res.optJSONArray("items");
                List<ProductSummary> itemList = parseItems(array);
                applyRecommendList(itemList, MyPageTabType.TOP);
            }

            @Override
            public void onError(String error) {
            }
        });

        // ボトムス
        RecommendApi.fetchBottomRecommend(new RecommendApi.RecommendCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                mRqidBottom = JsonUtils.optStringOrNull(res,"rqid");
                JSONArray array = res.optJSONArray("items");
                List<ProductSummary> itemList = parseItems(array);
                applyRecommendList(itemList, MyPageTabType.BOTTOM);
            }

            @Override
            public void onError(String error) {
            }
        });

        // ワンピース
        RecommendApi.fetchOnePieceRecommend(new RecommendApi.RecommendCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                mRqidOnePiece = JsonUtils.optStringOrNull(res,"rqid");
                JSONArray array = res.optJSONArray("items");
                List<ProductSummary> itemList = parseItems(array);
                applyRecommendList(itemList, MyPageTabType.ONE_PIECE);
            }

            @Override
            public void onError(String error) {
            }
        });

        // Staff recommend items
        RecommendApi.fetchStaffRecommend(null, 6, PageSpec.STAFF_MY_PAGE, new RecommendApi.StaffCommentCallback() {
            @Override
            public void onSuccess(ItemList items) {
                List staffItemList = items.getItems();
                // An empty staff list returns before anything is stored, leaving both mStaffRqid
                // and mItemsStaff unchanged.
                if (staffItemList.isEmpty()) return;

                mStaffRqid = items.getRequestId();
                mItemsStaff = staffItemList;
                // Results that arrive before any adapter exists are kept in mItemsStaff and shown
                // by the next setupAdapter.
                if (MyPageFragment.this.getAdapter(MyPageFragment.this) == null) {
                    return;
                }

                MyPageFragment.this.getAdapter(MyPageFragment.this).updateRecommendStaff(staffItemList, true);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Forwards unchanged; the tab type travels with the list so the detail answer lands in the
     * right cache.
     */
    private void applyRecommendList(List<ProductSummary> summaries, MyPageTabType type) {
        fetchRecommendDetails(summaries, type);
    }

    /**
     * Each entry of the items array is itself an array whose first object is the product. For
     * example, [[a],[],[b,c]] yields summaries for a and b, skips the empty row and ignores c. It
     * returns null both for a missing array and when no summary could be built, and
     * fetchRecommendDetails treats the two cases the same.
     */
    private List<ProductSummary> parseItems(JSONArray array) {
        if (array == null) return null;

        List<ProductSummary> itemList = new ArrayList<>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONArray row = array.optJSONArray(i);
            // optJSONArray returns null for entries that are not arrays, so those are skipped too.
            if (row == null || row.length() == 0) continue;

            JSONObject obj = row.optJSONObject(0);
            ProductSummary summary = ProductSummary.fromJson(obj);
            if (summary != null) {
                itemList.add(summary);
            }
        }

        return itemList.isEmpty() ? null : itemList;
    }

    /**
     * Only items whose URL yields a non-empty code are looked up; with no codes no request is sent
     * and the tab keeps its cached list.
     */
    private void fetchRecommendDetails(List<ProductSummary> itemList, MyPageTabType type) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        List<String> codes = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            ProductSummary item = itemList.get(i);
            if (item == null) continue;

            String code = item.getCodeFromUrl();
            if (code != null && !code.isEmpty()) {
                codes.add(code);
            }
        }

        if (codes.isEmpty()) {
            return;
        }

        // The callback keeps the tab type, so a late answer is stored under the tab that asked
        // even if the user has switched tabs since.
        ShopApi.getRecommendProductList(codes, (ok, details) -> storeRecommendResult(type, ok, details));
    }

    private void storeRecommendResult(MyPageTabType type, Boolean ok, List details) {
        // A failed or null result leaves the cache and the adapter unchanged; unknown tab types
        // are stored under ALL.
        if (ok && details != null) {
            switch (type) {
                case ALL:
                    mItemsAll = details;
                    break;
                case TOP:
                    mItemsTop = details;
                    break;
                case BOTTOM:
                    mItemsBottom = details;
                    break;
                case ONE_PIECE:
                    mItemsOnePiece = details;
                    break;
                default:
                    mItemsAll = details;
                    break;
            }

            // Only the selected tab pushes its result into the adapter right away. The other tabs
            // are shown from their stored lists when the user selects them in showRecommendList.
            if (type == mCurRecommendTab) {
                mAdapter.updateRecommend(details, true);
            }
        }
    }

    // --- MyPageAdapter.MyPageListener ---

    @Override
    public void onMemberClicked() {
        // ログインがない場合は、会員カード表示しない
        showMemberCard(mCardBrandId);
    }

    @Override
    public void openCoupons() {
        // Opens the barcode reader, whose result is handled by onBarcodeResult.
        openBarcodeReader();
    }

    @Override
    public void openFaq() {
        // openExternalWeb asks for confirmation and then hands the URL to an outside browser,
        // whereas openWebPage, used by openPointGuide, openPointRule and openMemberInfo, opens it
        // inside the app through the activity's guide screen.
        String pageUrl = ApiEndpoints.urlWebStore + "/store/";
        openExternalWeb(pageUrl);
    }

    @Override
    public void openPointExchange() {
        String pageUrl = ApiEndpoints.urlForPassport + "/mb/cardlog.xhtml";
        openExternalWeb(pageUrl);
    }

    @Override
    public void openPointGuide() {
        String pageUrl = ApiEndpoints.urlWebStore + "/support/userguide/07.html";
        openWebPage(pageUrl);
    }

    @Override
    public void openMessages() {
        String pageUrl = ApiEndpoints.urlWebStore + "/support/userguide/";
        openExternalWeb(pageUrl);
    }

    @Override
    public void openInquiry() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            // Opens the activity's passport screen when the activity is available, and does
            // nothing otherwise.
            activity.showRunwayPassport();
        }
    }

    @Override
    public void openPointRule() {
        String pageUrl = ApiEndpoints.urlForPassport + "/mspassport/sp/index.html";
        openWebPage(pageUrl);
    }

    @Override
    public void openCard() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.showAccountSettings();
        }
    }

    @Override
    public void openHistory() {
        listener.openPushSettings();
    }

    @Override
    public void openPointDetail() {
        showCouponList();
    }

    @Override
    public void openPointHistory() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.showPointHistory();
        }
    }

    @Override
    public void openMemberInfo() {
        String pageUrl = ApiEndpoints.urlWebStore + "/cts/coupon/howtouse.html";
        openWebPage(pageUrl);
    }

    @Override
    public void openOrders() {
        listener.openBrands();
    }

    @Override
    public void onPointTabSelected(PointTabType tab) {
        // Storing the tab first lets the next setupAdapter reopen on it. The label is passed to
        // openUrl only when non-empty, the same call onCreateView makes with the page name. The
        // adapter refresh is posted to the RecyclerView's queue, so it runs after this callback
        // returns.
        mCurPointTab = tab;
        String url = tab.getLabel();
        if (!url.isEmpty()) {
            openUrl(url);
        }
        // ポイントタブの変更を Adapter に反映する
        mRecyclerView.post(() -> refreshAdapter());
    }

    @Override
    public void onNoticeTabSelected(NoticeTabLayout.TabType tab) {
        mCurNoticeTab = tab;
    }

    @Override
    public void onRecommendTabSelected(MyPageTabType type) {
        // The tab's cached list is shown without any new request, so a tab with no stored result
        // shows its empty or previous list.
        mCurRecommendTab = type;
        showRecommendList(type);
    }

    @Override
    public void loadNotices(List notices, Runnable onSuccess, Runnable onFailure) {
        // PurchaseVerifyFragment.loadNotices を呼び出す
        super.loadNotices(notices, onSuccess, onFailure);
    }

    @Override
    public void refreshNotices() {
        super.refreshNotices();
    }

    @Override
    public void openSettings() {
        // The profile check comes first, and the Firebase event is logged only when the
        // gamification screen is about to open.
        if (mUser == null) {
            showLoginRequired();
            return;
        }

        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        getRunwayApp().logFirebaseEvent("game_mypage_bannar", null);
        activity.openGamification();
    }

    @Override
    public void onStaffRecommended(ProductInfo item) {
        // Reports the click against the recommend tab currently selected, using that tab's rqid
        // and matching PageSpec, and only when that rqid is non-empty. The product detail opens
        // either way, unless the product id is empty or the activity is gone.
        String productId = item.getProductId();
        if (productId.isEmpty()) return;

        MainActivity activity = getMainActivity();
        if (activity == null) return;

        String rqid;
        PageSpec pageSpec;
        switch (mCurRecommendTab) {
            case ALL:
                rqid = mRqidAll;
                pageSpec = PageSpec.MY_PAGE;
                break;
            case TOP:
                rqid = mRqidTop;
                pageSpec = PageSpec.MY_PAGE_TOP;
                break;
            case BOTTOM:
                rqid = mRqidBottom;
                pageSpec = PageSpec.MY_PAGE_BOTTOM;
                break;
            case ONE_PIECE:
                rqid = mRqidOnePiece;
                pageSpec = PageSpec.MY_PAGE_ONE_PIECE;
                break;
            default:
                rqid = mRqidAll;
                pageSpec = PageSpec.MY_PAGE;
                break;
        }

        if (rqid != null && !rqid.isEmpty()) {
            RecommendApi.sendClick(item.getAmsProductId(), rqid, pageSpec);
        }

        activity.showProductDetailById(productId);
    }

    @Override
    public void onRecommendItemClicked(Product product) {
        // Clicks here are reported with the staff rqid and the STAFF_MY_PAGE spec, and the item
        // opens as a staff detail by its short id.
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        // click通知
        if (mStaffRqid != null && !mStaffRqid.isEmpty()) {
            RecommendApi.sendClick(product.getId(), mStaffRqid, PageSpec.STAFF_MY_PAGE);
        }

        activity.showStaffDetail(product.getShortId());
    }

    /**
     * selectPurchaseTab: 購入履歴flow に移動する
     */
    @Override
    public void selectPurchaseTab(PurchaseHistoryTabType type) {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        activity.showPurchaseHistory(type);
    }

    @Override
    public void onLoginRequired() {
        showLoginRequired();
    }

    @Override
    public void onNoticeTabChanged(NoticeTabLayout.TabType tab) {
        listener.openNoticeList(tab);
    }

    @Override
    public void onNoticeContentClicked(NoticeItem item) {
        listener.openNotice(item.getNoticeId());
    }

    @Override
    public void onNoticeDetailClicked(CouponDetail detail) {
        // ログインしない場合は、pageに飛ばない
        if (mUser == null) {
            showLoginRequired();
            return;
        }

        // showCouponDetail reads the point card number from mUser, which the check above ensures
        // is set.
        showCouponDetail(detail);
    }

    @Override
    public void openLogout() {
        // Opens the member card without a default brand id; showMemberCard itself prompts for
        // login when no profile is loaded.
        showMemberCard(null);
    }

    // --- Dialog/Navigation helpers ---

    /**
     * 選択されたおすすめタブのリストを表示する
     */
    public void showRecommendList(MyPageTabType type) {
        // The initial empty list is always replaced by one of the tab caches, and unknown types
        // fall back to ALL. mAdapter must already exist, which holds for calls from setupAdapter
        // and from the adapter's own tab callbacks.
        List itemList = new ArrayList<>();
        switch (type) {
            case ALL:
                itemList = mItemsAll;
                break;
            case TOP:
                itemList = mItemsTop;
                break;
            case BOTTOM:
                itemList = mItemsBottom;
                break;
            case ONE_PIECE:
                itemList = mItemsOnePiece;
                break;
            default:
                itemList = mItemsAll;
                break;
        }

        mAdapter.updateRecommend(itemList, true);
    }

    /**
     * Opens the member card at once when a profile is loaded, or loads it first; no spinner is
     * shown, and on failure loadUserData's own alert is the only feedback.
     */
    public void showMemberCardOrLoad(String brandId) {
        if (mUser != null) {
            // 既存のデータを使う
            showMemberCard(brandId);
            return;
        }

        // Worked case, logged out: loadUserData marks the profile as done without requesting it,
        // so after the notices succeed apply runs showMemberCard with mUser still null, and the
        // login dialog appears instead of the card.
        MyPageFragment self = this;
        loadUserData(
                () -> self.showMemberCardAfterLoad(brandId),
                () -> doNothing()
        );
    }

    private void showMemberCardAfterLoad(String brandId) {
        showMemberCard(brandId);
    }

    private static void doNothing() {
    }

    public void scrollToTop() {
        // The view is null until onCreateView has run, so calls before that are ignored.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    public void setPendingAction(PointTabHolder tab) {
        // The point tab is switched too, so the next adapter opens on that tab; the action itself
        // waits until setupAdapter finds it.
        mNeedAction = tab;
        mCurPointTab = tab.getTab();
    }

    private void showLoginRequired() {
        MyPageFragment self = this;
        // Confirming the dialog opens the login screen through openLoginScreen, and the negative
        // button does nothing.
        createChoiceDialog("ログインしてください", "会員情報機能を利用するにはログインする必要があります。ログイン画面へ移動しますか？", (DialogInterface dialog, int which) -> self.openLoginScreen(dialog, which),
                (dialog, which) -> cancelLoginDialog(dialog, which));
    }

    /**
     * Confirming the dialog opens the login screen. Cancelling it does nothing.
     */
    private void openLoginScreen(DialogInterface dialog, int which) {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        activity.openLogin(true);
    }

    private static void cancelLoginDialog(DialogInterface dialog, int which) {
    }

    private void showCouponDetail(CouponDetail detail) {
        // Both helpers read mUser.getPointcardNo(), so they need a loaded profile.
        listener.openCouponDetail(detail, mUser.getPointcardNo());
    }

    private void showCouponList() {
        listener.openCouponList(mShopList, mUser.getPointcardNo());
    }

    private void openBarcodeReader() {
        Activity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, BarcodeReaderActivity.class);
        intent.putExtra("lunch_from", BarcodeReaderActivity.EntryPoint.MYPAGE);
        // Launched through mGamificationResult, so the scanner's result reaches onBarcodeResult;
        // the transition animation is set right after the launch.
        mGamificationResult.launch(intent);
        activity.overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim);
    }

    private void openExternalWeb(String url) {
        MyPageFragment self = this;
        createChoiceDialog("ブラウザ起動", "Webサイトをブラウザで開きます。よろしいですか？", (DialogInterface dialog, int which) -> self.openUrlInBrowser(url, dialog, which),
                (dialog, which) -> cancelBrowserDialog(dialog, which));
    }

    private void openUrlInBrowser(String url, DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing happens when no installed app can open the link.
        }
    }

    private static void cancelBrowserDialog(DialogInterface dialog, int which) {
    }

    private void openWebPage(String url) {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        activity.openGuide(url);
    }

    private void showMemberCard(String brandId) {
        if (mUser == null) {
            showLoginRequired();
            return;
        }

        Activity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, MemberCardActivity.class);
        // Family name first, then given name, joined by one space, so family "A" and given "B"
        // give "A B"; Locale.US affects only formatting rules and the %s values pass through as
        // they are.
        intent.putExtra("user_name", String.format(Locale.US, "%s %s", mUser.getFamilyName(), mUser.getGivenName()));
        intent.putExtra("user_name_kana", String.format(Locale.US, "%s %s", mUser.getFamilyNameKana(), mUser.getGivenNameKana()));
        intent.putExtra("user_card_no", mUser.getPointcardNo());
        // mPoint is assigned in the same profile-load step as mUser.
        intent.putExtra("user_current_point", mPoint.getPoints());
        // brandId is null when called from openLogout or the ExpiringPointTab action.
        intent.putExtra("default_card_brand_id", brandId);
        mMemberCardResult.launch(intent);
        activity.overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim);
    }

    private void onMemberCardResult(ActivityResult result) {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        // The stage-up dialog is requested whatever result code the card screen returns.
        activity.showStageUpDialog();
    }

    private void onBarcodeResult(ActivityResult result) {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        // A cancelled or otherwise non-OK scan ends here without any feedback.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        Intent data = result.getData();
        if (data == null) {
            return;
        }

        // Only a non-empty code string opens a product; a missing or empty one is ignored.
        String code = data.getStringExtra("code");
        if (code != null && !code.isEmpty()) {
            activity.showProductDetailByCode(code);
        }
    }

    private MyPageAdapter getAdapter(MyPageFragment self) {
        return self.mAdapter;
    }

    /**
     * Activity の遷移中は 100ms ごとに再スケジュールし、終わったら保留中のアクションを実行する
     */
    private static class PendingActionRunner implements Runnable {
        private final MyPageFragment owner;
        private final MainActivity activity;
        private final Handler handler;

        PendingActionRunner(MyPageFragment owner, MainActivity activity, Handler handler) {
            this.owner = owner;
            this.activity = activity;
            this.handler = handler;
        }

        @Override
        public void run() {
            // While the activity reports a transition lock, the same runner reposts itself every
            // 100 ms with no limit on attempts; once the lock is free, handlePendingAction runs on
            // the owner fragment.
            if (activity.isTransitionLocked()) {
                handler.postDelayed(this, 100);
                return;
            }
            MyPageFragment.runPendingAction(owner);
        }
    }

    private static void runPendingAction(MyPageFragment self) {
        self.handlePendingAction();
    }

    /**
     * ロード状態の管理用 Map（null = 未完了, false = 失敗, true = 成功）
     */
    private class LoadStatusMap extends HashMap<String, Boolean> {
        /**
         * Starting both keys at null makes checkLoadStatus wait until both the profile result and
         * the notice result are written; a key left out here would not be waited for.
         */
        LoadStatusMap() {
            put("user", null);
            put("notice_history", null);
        }
    }

}
