/*
 * Shared base for the app's fragments. It ties each page to the host activity through
 * HostListener, which onAttach requires and onDetach clears, and to the MainActivity held by
 * BrandRegistry, which it uses for dialogs, the spinner and login. Event and screen tracking go to
 * the application object and do nothing while the fragment is detached; image loads go to
 * ImageCacheManager. On every resume the category icon is restyled from getPageType and the
 * highlighted flag. Banner and brand link taps first go through a switch of fixed destinations,
 * then through coordinate, staff and product screens, and finally to the browser.
 */
package app.fragment2;

import app.customer.PointCouponParser;

import app.common.AppUtils;
import app.common.DisplayUtil;
import app.common.ListingType;
import app.common.NewsChannel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranolix.app.msrc.BaseActivity;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.RunwayChannelApp;
import com.dranolix.app.msrc.StoreApiClient;
import com.dranolix.app.msrc.widget.NoticeTabLayout;
import com.dranolix.app.msrc.widget.TabIndicator;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

import app.product.Banner;
import app.product.PageLink;

import app.search.SearchCondition;
import app.search.SortOrder;

import app.image.ImageCacheManager;

import org.apache.commons.lang3.StringUtils;

import app.destination.LoadEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mypage.ChargePointTab;
import app.mypage.ConsumedPointTab;
import app.mypage.CouponPointTab;
import app.mypage.ExpiringPointTab;
import app.mypage.GrantedPointTab;
import app.mypage.PointTabHolder;
import app.mypage.PurchaseModeTab;
import app.mypage.PurchaseStepTab;
import app.mypage.StorePointTab;
import app.mypage.SummaryPointTab;

import app.config.BrandRegistry;
import app.config.IdRes;
import app.config.ResourceIds;
import app.config.StringRes;

/**
 * Subclasses must supply getPageType, which decides whether onResume restyles the category icon,
 * and the host activity must implement HostListener or attaching fails.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * When true, updateBackIcon shows the highlighted icon with zero margins, and openUrlWithFlag
     * passes the flag on to the app's screen tracking; it starts false and is set by subclasses.
     */
    protected boolean highlighted = false;
    private StoreApiClient pendingTask = null;
    protected HostListener listener;

    /**
     * Which of three header image slots (left, center, right) a page shows. UNNECESSARY and
     * NO_IMAGE_TYPE carry the same all-false flags, and updateBackIcon acts on exactly the layouts
     * whose center flag is true.
     */
    public enum ImageLayout {
        UNNECESSARY(false, false ,false),
        NO_IMAGE_TYPE(false, false, false),
        CENTER_IMAGE_TYPE(false, true, false),
        RIGHT_IMAGE_TYPE(false, false, true),
        CENTER_RIGHT_IMAGE_TYPE(false, true, true),
        LEFT_CENTER_IMAGE_TYPE(true, true,false),
        ALL_IMAGE_TYPE(true, true, true);

        private boolean leftImage;
        private boolean centerImage;
        private boolean rightImage;

        ImageLayout(boolean l, boolean c, boolean r) {
            leftImage = l;
            centerImage = c;
            rightImage = r;
        }

        public boolean hasCenterImage() {
            return centerImage;
        }
        public boolean hasLeftImage() {
            return leftImage;
        }
        public boolean hasRightImage() {
            return rightImage;
        }
    }

    /**
     * Read on every onResume by updateBackIcon, so it must give an answer whenever the page is
     * resumed.
     */
    protected abstract ImageLayout getPageType();

    /**
     * Both resolve through the static application resources rather than the fragment's own
     * context.
     */
    protected Resources getAppResources() { return RunwayChannelApp.getAppResources(); }
    public String getStringResource(int resId) {
        return RunwayChannelApp.getAppResources().getString(resId);
    }

    /**
     * The main activity comes from the BrandRegistry singleton, not from getActivity, and may be
     * null; every caller in this class checks for null before using it.
     */
    public MainActivity getMainActivity() {
        return BrandRegistry.getInstance().getActivity();
    }

    /**
     * Callbacks the host activity provides; onAttach stores the activity as this listener, and
     * onDetach sets it back to null, so calls through it need the fragment to be attached.
     */
    public interface HostListener {
        void setPageTitle(ImageLayout layout, String title);
        void closeFragment(BaseFragment fragment);
        void attachChildFragment(BaseFragment f, Bundle args);
        void onPageShown();
        void onPageHidden();
        void cancelFavAnimation();
        void openNoticeSettings(String noticeType);
        void openLogin(boolean keepStack);
        void navigateBack();
        void lockDrawer();
        void openPageType(NewsChannel channel, boolean enableImage, String optTitle);
        void openBrands();
        void openShopCode();
        void openNotice(String newsId);
        void openNoticeList(NoticeTabLayout.TabType tab);
        void openOutlet();
        void openMemberRegistration();
        void setBottomBarVisible(boolean visible);
        ImageButton getBackButton();
        ImageButton getMenuButton();
        ImageView getCategoryIcon();
        void openPushSettings();
        void openCodeEntry();
        void openCart(boolean reload);
        void openWebView(String url, boolean closable);
        void unlockDrawer();
        void clearAllStacks();
        void showTop();
        void openDrawerLayout(View view);
        void closeDrawerLayout(View view);
        void openCouponList(List list, String title);
        void openPasscodeSettings();
        void dismissTop();
        void dismissOverlay();
        void hideKeyboard();
        void openSearch();
        void openCouponDetail(PointCouponParser.CouponDetail detail, String s);
        void onCouponSelected(PointCouponParser.CouponDetail detail, String s);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement HostListener, so the
        // listener calls that follow can rely on a host while the fragment is attached.
        if (!(context instanceof HostListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        listener = (HostListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restyles the category icon every time the page returns to the front, so it matches this
        // page's layout and highlighted state.
        updateBackIcon();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the favorite animation before dropping the host reference; methods that use
        // listener must not run again until the next onAttach.
        listener.cancelFavAnimation();
        listener = null;
    }

    /**
     * The view that holds this fragment's child fragments: its own root view.
     */
    public View getContainerView() {
        return getView();
    }

    /**
     * Returns null rather than throwing when the fragment has no activity.
     */
    protected View findActivityView(int resId) {
        Activity activity = getActivity();
        if (activity == null) return null;
        return activity.findViewById(resId);
    }

    /**
     * Does nothing when isSpinnerShowing() is false or there is no MainActivity.
     */
    protected void resetSpinner() { resetSpinnerIfShowing(); }
    protected void resetSpinnerIfShowing() {
        if (!isSpinnerShowing()) return;

        MainActivity activity = getMainActivity();
        if (activity == null) return;

        activity.resetSpinner();
    }

    public boolean isSpinnerShowing() {
        MainActivity activity = getMainActivity();
        if (activity == null) return false;
        return activity.isSpinnerShowing();
    }

    /**
     * Logs out first and then opens the login screen on the same activity; nothing happens without
     * a MainActivity.
     */
    protected void logout() {
        MainActivity activity = getMainActivity();
        if (activity == null) return;

        activity.logout();
        activity.openLogin(false);
    }

    public boolean isBackEnabled() { return false; }

    /**
     * Passes an image load for the given category and url to the shared ImageCacheManager.
     */
    public void loadImage(ImageCacheManager.ImageCategory type, String url, ImageCacheManager.ImageCallback callback) {
        ImageCacheManager.getInstance().load(type, url, callback);
    }
    /**
     * Event and screen logging both drop the call when the fragment has no activity, because
     * getRunwayApp then returns null.
     */
    protected void trackEvent(String eventName, Map values) {
        RunwayChannelApp app = getRunwayApp();
        if (app == null) return;

        app.logAppsFlyerEvent(eventName, values);
    }

    protected void trackScreen(final String screenName, final Map additionalData) {
        RunwayChannelApp app = getRunwayApp();
        if (app == null) return;
        app.logJsonEvent(screenName, additionalData);
    }

    /**
     * Uses asPopup true by default.
     */
    protected void openUrl(String url) {
        openUrlWithFlag(url, true);
    }
    protected void openUrlWithFlag(String url, boolean asPopup) {
        RunwayChannelApp app = getRunwayApp();
        if (app == null) return;

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Hands the url, this page's highlighted flag and the popup flag to the app, together with
        // the current activity.
        app.trackScreen(url, highlighted, asPopup, activity);
    }

    /**
     * Null while the fragment is detached; otherwise the app object is looked up from the activity
     * through AppUtils.
     */
    protected RunwayChannelApp getRunwayApp() {
        FragmentActivity activity = getActivity();
        if (activity == null) return null;

        return AppUtils.getRunwayApp(activity);
    }

    protected void sendCustomEvent(String action, String url, String label) {
        RunwayChannelApp app = getRunwayApp();
        if (app == null) return;

        app.sendPageEvent(action, url, label);
    }

    /**
     * Prefixes the name with the notice image folder, so imageName "a.png" loads
     * "notice_images/a.png" in the NOTICE category.
     */
    public void trackNoticeImage(String imageName, ImageCacheManager.ImageCallback callback) {
        loadImage(ImageCacheManager.ImageCategory.NOTICE, "notice_images/" + imageName, callback);
    }

    /**
     * The id goes through productPath first. That method returns the id unchanged here, but it is
     * public and overridable, so subclasses can map ids to other paths.
     */
    public void trackProduct(String productPath, ImageCacheManager.ImageCallback callback) {
        loadImage(ImageCacheManager.ImageCategory.PRODUCT, productPath(productPath), callback);
    }

    public String productPath(String productId) { return productId; }

    protected void hideTabIndicator() {
        Activity activity = getActivity();
        if (activity == null) return;

        // Hides the bottom bar only when the tab indicator is found and visible; with no activity
        // or no indicator view nothing changes.
        View tabIndicator = (TabIndicator) activity.findViewById(ResourceIds.tabIndicator);
        if (tabIndicator != null && tabIndicator.getVisibility() == View.VISIBLE) {
            listener.setBottomBarVisible(false);
        }
    }

    /**
     * Only layouts with a center image reach the default branch: CENTER, CENTER_RIGHT, LEFT_CENTER
     * and ALL. It calls listener, so it must run while the fragment is attached, as it does from
     * onResume.
     */
    protected void updateBackIcon() {
        switch (getPageType()){
            case UNNECESSARY:
            case NO_IMAGE_TYPE:
            case RIGHT_IMAGE_TYPE:
                return;
            default:
                ImageView backIcon = listener.getCategoryIcon();
                if (highlighted) {
                    backIcon.setImageResource(IdRes.backIconHighlighted);
                } else {
                    backIcon.setImageResource(IdRes.backIconDefault);
                }

                // With no context the icon image has already been set, and only the margin change
                // is skipped.
                Context context = getContext();
                if (context == null) return;

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backIcon.getLayoutParams();
                // Example: not highlighted gives 2dp top and bottom margins, highlighted gives
                // 0dp; dpToPx returns a float that is cut to whole pixels.
                params.bottomMargin = (int) DisplayUtil.dpToPx(highlighted ? 0 : 2, context);
                params.topMargin = (int) DisplayUtil.dpToPx(highlighted ? 0 : 2, context);
        }

    }

    /**
     * True for one fixed storefront address, or for any URL containing the marker substring that
     * openUrlInBrowser also uses to skip its confirmation dialog.
     */
    protected boolean isWebstoreUrl(String uri) {
        return uri.equals("https://shop.example/") || StringUtils.contains(uri, "control-auoneidsetting");
    }

    /**
     * Returns null and shows nothing when the fragment is not added or there is no MainActivity;
     * otherwise returns the dialog from the activity's showAlert.
     */
    public AlertDialog createAlertDialog(String title, String message) {
        if (!this.isAdded()) return null;

        BaseActivity activity = getMainActivity();
        if (activity == null) return null;

        return activity.showAlert(title, message);
    }

    public AlertDialog createConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
        if (!this.isAdded()) return null;

        BaseActivity activity = getMainActivity();
        if (activity == null) return null;

        return activity.showAlertWithListener(title, message, listener);
    }

    /**
     * The negative listener may be null, as openUrlInBrowser passes it.
     */
    public AlertDialog createChoiceDialog(String title, String message, DialogInterface.OnClickListener positiveListener,
                                                 DialogInterface.OnClickListener negativeListener) {
        BaseActivity activity = getMainActivity();
        if (activity == null) return null;

        return activity.showConfirmDialog(title, message, positiveListener, negativeListener);
    }

    /**
     * Adapts a plain Runnable to the dialog click signature; with a null Runnable the click runs
     * nothing extra.
     */
    private static void runIfNotNull(Runnable listener, DialogInterface dialog, int which) {
        if (null != listener) listener.run();
    }

    public AlertDialog showErrorDialog(String message, final Runnable listener) {
        // A null or empty message falls back to the default error text, and the title is always
        // the error title resource.
        if (message == null || message.length() == 0) message = getStringResource(StringRes.defaultErrorMessage);

        return createConfirmDialog(getStringResource(StringRes.errorDialogTitle), message,
                (d, w) -> runIfNotNull(listener, d, w));
    }

    /**
     * Runs as the positive action of the browser confirmation dialog.
     */
    private void openInBrowser(String url, DialogInterface d, int w) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing happens when no installed app can open the link.
        }
    }

    protected void openUrlInBrowser(String url) {
        // URLs without the marker get a confirmation dialog whose positive button opens the
        // browser and whose negative button has no listener. StringUtils.contains is false for a
        // null url, so a null url also takes this path.
        if (!StringUtils.contains(url, "control-auoneidsetting")) {
            DialogInterface.OnClickListener okListener = (d, w) -> openInBrowser(url, d, w);

            String title = "ブラウザ起動";
            String message = "Webサイトをブラウザで開きます。よろしいですか？";

            createChoiceDialog(title, message, okListener, null);
        } else {
            // URLs with the marker open at once, with no dialog, and are started through the
            // context rather than through the fragment.
            Context context = getContext();
            if (context == null) return;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }

    protected void showSpinner() {
        MainActivity activity = getMainActivity();
        if (activity == null) return;

        activity.showSpinner();
    }

    protected void hideSpinner() {
        MainActivity activity = getMainActivity();
        if (activity == null) return;

        activity.hideSpinner();
    }

    /**
     * Tries the fixed destinations in handleNavigationTarget first. If that returns false,
     * coordinate, staff and product banners open their own screens, and anything left that has a
     * non-empty link URL goes to openUrlInBrowser.
     */
    protected void openNavigationItem(Banner item, boolean showOutlet) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;

        Banner.PageType eventType = item.getPageType();
        String url = item.getAbsoluteLinkUrl();
        if (!handleNavigationTarget(eventType, url, item.getLabel(), item.getScreen())) {
            if (eventType == Banner.PageType.COORDINATE_LIST ||
                    eventType == Banner.PageType.STAFF_RANKING ||
                    eventType == Banner.PageType.STAFF_LIST) {
                // Maps the three list types onto the coordinate header tabs: COORDINATE_LIST to
                // COORDINATE, STAFF_RANKING to STAFF_RANKING, and the rest to STAFF_LIST.
                CoordinateTopHeaderTabLayout.Tab tab = eventType == Banner.PageType.COORDINATE_LIST ? CoordinateTopHeaderTabLayout.Tab.COORDINATE :
                        eventType == Banner.PageType.STAFF_RANKING ? CoordinateTopHeaderTabLayout.Tab.STAFF_RANKING : CoordinateTopHeaderTabLayout.Tab.STAFF_LIST;
                activity.showCoordinateList(tab, SearchCondition.fromRequest(item), SortOrder.fromRequest(item), true);
                return;
            } else if (eventType == Banner.PageType.COORDINATE_DETAIL) {
                String id = item.getCoordinateId();
                // A detail banner with a missing or empty id is not dropped; it falls through to
                // the link URL handling at the end.
                if (id != null && !id.isEmpty()) {
                    activity.showCoordinateDetail(id, true);
                    return;
                }
            } else if (eventType == Banner.PageType.STAFF_DETAIL) {
                String staffId = item.getStaffId();
                if (staffId != null && !staffId.isEmpty()) {
                    activity.showStaffDetail(staffId);
                    return;
                }
            }

            String bannerId = item.getBannerId();
            // Example: banner id "b1" and product id "p9" give the extra params bnri_id=b1 and
            // product_ids[0]=p9, which are passed with the banner to LoadEvent.fromBanner.
            if (eventType == Banner.PageType.PRODUCT_DETAIL) {
                String productId = item.getProductId();
                if (productId != null && !productId.isEmpty()) {
                    activity.showProductList(LoadEvent.fromBanner(item, null, new HashMap<String, String>(){{
                        put("bnri_id", bannerId);
                        put("product_ids[0]", productId);
                    }}));
                    return;
                }
            } else if (eventType == Banner.PageType.PRODUCT_LIST) {
                String screenName = item.getDescription();
                activity.showProductList(LoadEvent.fromMap(new HashMap<String, String>(){{
                    put("bnri_id", bannerId);
                    // Adds outlet "1" when either the banner or the caller's showOutlet asks for
                    // it, and uses the banner description as the screen name.
                    if (item.isOutlet() || showOutlet) put("outlet", "1");
                }}, screenName));
                return;
            } else if (eventType == Banner.PageType.PRODUCT_LIST_BANNER) {
                activity.showProductList(LoadEvent.fromBanner(item, null, new HashMap<String, String>(){{
                    put("bnri_id", bannerId);
                }}));
                return;
            }

            // Every type that nothing above opened ends up here, including detail banners without
            // an id; with no link URL the tap does nothing.
            if (url == null || url.isEmpty()) return;
            openUrlInBrowser(url);
        }
    }

    /**
     * Returns true when the type is one of the fixed app destinations and was opened. It returns
     * false when there is no MainActivity, no type, a LIVE target without a url, or any other
     * type, which tells the caller to try its own cases.
     */
    private boolean handleNavigationTarget(Banner.PageType eventType, String url,
                                           String contentId, String screenName) {
        MainActivity activity = getMainActivity();
        if (activity == null) return false;

        // The first argument of showTopWithFilter is always false.
        final Boolean reset = false;

        if (eventType == null) return false;

        switch (eventType) {
            case APP_LOGIN_GATE:
                // Login opens only while the registry is not ready. Either way the case
                // counts as handled, so the caller does nothing more.
                if (!BrandRegistry.getInstance().getReady()) {
                    activity.openLogin(true);
                }
                break;
            case TOP:
                activity.showTopWithFilter(reset, contentId);
                break;
            case FAVORITE:
                activity.showFavorites(true);
                break;
            case SEARCH:
                activity.showSearch();
                break;
            case MY_PAGE:
                // Each my page case picks the tab holder that showMyPage opens with; MY_PAGE uses
                // a plain PointTabHolder.
                activity.showMyPage(new PointTabHolder());
                break;
            case BARCODE: activity.showSearchReset(); break;
            case OUTLET_TOP: listener.openOutlet(); break;
            case NEW_TOPICS: listener.openPageType(NewsChannel.RC, false, null); break;
            case BRAND_NEWS: listener.openPageType(NewsChannel.BRAND, false, contentId); break;
            case MEMBER_TOP: activity.showMyPage(PurchaseStepTab.top()); break;
            case MEMBER_INFORMATION: activity.showMyPage(PurchaseStepTab.confirm()); break;
            case MEMBER_ADDRESS_BOOK: activity.showMyPage(PurchaseStepTab.shipping()); break;
            case MEMBER_PAYMENT_SETTING: activity.showMyPage(PurchaseStepTab.payment()); break;
            case MEMBER_MAG_ENTRY: activity.showMyPage(PurchaseStepTab.mailMagazine()); break;
            case MY_PAGE_FAVORITE_PUSH: activity.showMyPage(new GrantedPointTab()); break;
            case MY_PAGE_MEMBERS_CARD: activity.showMyPage(new ExpiringPointTab()); break;
            case MY_PAGE_COUPON: activity.showMyPage(new StorePointTab()); break;
            case MY_PAGE_STORE_COUPON_BIRTHDAY: activity.showMyPage(new SummaryPointTab()); break;
            case MY_PAGE_HISTORY_PURCHASE_ONLINE: activity.showMyPage(PurchaseModeTab.purchaseOnline()); break;
            case MY_PAGE_HISTORY_PURCHASE_STORE: activity.showMyPage(PurchaseModeTab.purchaseStore()); break;
            case MY_PAGE_HISTORY_BROWSING: activity.showMyPage(PurchaseModeTab.browsing()); break;
            case MAIL_MAGAZINE: activity.showMailMagazine(); break;
            case MY_PAGE_MEMBER_STAGE: activity.showMyPage(new ChargePointTab()); break;
            case MY_PAGE_SCAN_BARCODE: activity.showMyPage(new ConsumedPointTab()); break;
            case APP_FAVORITE_BRAND_SELECT: activity.showMyPage(new CouponPointTab()); break;
            case LIVE:
                // A LIVE target needs a URL; without one it is reported as unhandled.
                if (url == null) return false;
                activity.showProductList(LoadEvent.fromUrl(url, screenName));
                break;
            case RANKING:
                // Loads the ranking list with the RANKING listing's slug under top_view_all and
                // its sort key under sort.
                activity.showProductList(LoadEvent.fromMap(new HashMap<String, String>(){{
                    ListingType type = ListingType.RANKING;
                    put("top_view_all", type.getSlug());
                    put("sort", type.getSortKey());
                }}, screenName));
                break;
            default: return false;
        }

        return true;
    }

    /**
     * Follows the same flow as openNavigationItem for a brand page link. The brand id stands in as
     * the content id, search and sort come from the response, a product detail opens directly by
     * id, and product lists carry the link URL as a parameter.
     */
    protected void openBrandNavigationItem(PageLink item, Banner base) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;

        Banner.PageType eventType = item.getPageType();
        String url = item.getUrl();
        String eventId = item.getBrandId();
        if (!handleNavigationTarget(eventType, url, eventId, item.getScreen())) {
            if (eventType == Banner.PageType.COORDINATE_LIST ||
              eventType == Banner.PageType.STAFF_RANKING ||
              eventType == Banner.PageType.STAFF_LIST) {
                CoordinateTopHeaderTabLayout.Tab tab = eventType == Banner.PageType.COORDINATE_LIST ? CoordinateTopHeaderTabLayout.Tab.COORDINATE :
                  eventType == Banner.PageType.STAFF_RANKING ? CoordinateTopHeaderTabLayout.Tab.STAFF_RANKING : CoordinateTopHeaderTabLayout.Tab.STAFF_LIST;

                activity.showCoordinateList(tab, SearchCondition.fromResponse(item), SortOrder.fromResponse(item), true);
                return;
            }
            else if (eventType == Banner.PageType.COORDINATE_DETAIL) {
                String id = item.getCoordinateId();
                if (id != null && !id.isEmpty()) {
                    activity.showCoordinateDetail(id, true);
                    return;
                }
            } else if (eventType == Banner.PageType.STAFF_DETAIL) {
                String staffId = item.getStaffId();
                if (staffId != null && !staffId.isEmpty()) {
                    activity.showStaffDetail(staffId);
                    return;
                }
            } else if (eventType == Banner.PageType.PRODUCT_DETAIL) {
                String productId = item.getProductId();
                if (productId != null && !productId.isEmpty()) {
                    activity.showProductDetailById(productId);
                    return;
                }
            }

            // Both product list types send the link URL under the url key. PRODUCT_LIST adds
            // outlet=1 only from the link and uses the link's screen name; PRODUCT_LIST_BANNER
            // passes the base banner and the link to LoadEvent.fromBanner.
            if (eventType == Banner.PageType.PRODUCT_LIST || eventType == Banner.PageType.PRODUCT_LIST_BANNER) {
                Map<String, String> params = new HashMap<String, String>(){{
                    put("url", url);
                }};
                if (eventType == Banner.PageType.PRODUCT_LIST) {
                    if (item.isOutlet()) params.put("outlet", "1");
                    activity.showProductList(LoadEvent.fromMap(params, item.getScreen()));
                } else {
                    activity.showProductList(LoadEvent.fromBanner(base, item, params));
                }
                return;
            }

            if (url == null || url.isEmpty()) return;
            openUrlInBrowser(url);
        }
    }
}
