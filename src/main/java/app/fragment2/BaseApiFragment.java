/*
 * Base for fragments that talk to the shop API and act on pending deep links. On each resume,
 * except in StartFragment, it takes a stored target or URL from DeepLinkHolder, dispatches it by
 * type and clears it only when handling was accepted. Navigation started by these links runs
 * through runWhenNotBusy, which waits on the main looper until the activity's transition lock is
 * released. Most protected methods send one named operation through ShopApi.requestOrdered with a
 * parameter map and the caller's listener, while loadNoticesThen refreshes the cached notice list
 * and the unread badge on the tab indicator.
 */
package app.fragment2;

import android.os.Handler;
import android.os.Looper;

import app.api.ClickLoginApi;
import app.api.ShopApi;
import app.config.BrandRegistry;
import app.config.ResourceIds;
import app.config.StringRes;
import app.device.DeepLinkHolder;
import app.event.AuthTarget;
import app.event.ClickLoginEvent;
import app.event.CouponRequestEvent;
import app.event.PrecheckEvent;
import app.event.ProductDetailEvent;
import app.event.UrlEvent;
import app.login.StartFragment;
import app.params.BannerParams;
import app.params.FavoriteBrandParams;
import app.params.LoginParams;
import app.params.NoticeReadParams;
import app.params.TopDisplayParams;
import app.product.FavoriteBrand;
import app.product.PageLink;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.TabIndicator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseApiFragment extends BaseFragment {
    /**
     * Returns whether the URL counts as handled, which decides whether onResume clears it. An
     * empty URL is accepted as done, and a missing activity returns false so the URL stays pending
     * for a later resume. For any other URL, true means the banner lookup was started, not that a
     * page opened; the outcome arrives later in the callback.
     */
    private Boolean handleUrl(final String url) {
        if (url.isEmpty()) {
            return true;
        }

        final MainActivity activity = getMainActivity();
        if (activity == null) {
            return false;
        }

        // Coupon pages only open the top screen; no banner lookup is made for them.
        if (url.contains("/cts/app/coupon/index.html")) {
            runWhenNotBusy(() -> activity.showTop());
            return true;
        }

        // The server maps the URL to a PageLink. Success opens it as a brand navigation item once
        // transitions are unlocked, and failure shows the link-open error alert.
        ShopApi.getBannerPathInfo(
                url,
                new ShopApi.BannerPathCallback() {
                    private void openPage(PageLink pageLink) {
                        openBrandNavigationItem(pageLink, null);
                    }

                    @Override
                    public void onSuccess(final PageLink pageLink) {
                        runWhenNotBusy(() -> openPage(pageLink));
                    }

                    @Override
                    public void onFailure(String str) {
                        createAlertDialog(
                                null,
                                getStringResource(StringRes.linkOpenError)
                        );
                    }
                }
        );
        return true;
    }

    private void handleNoticeEvent(UrlEvent event) {
        handleUrl(event.getUrl());
    }

    /**
     * Performs the click login for the event's login ID. ActionCallback then opens the event's URL
     * on success or shows an error.
     */
    private void handleAlertEvent(ClickLoginEvent event) {
        ClickLoginApi.clickLogin(
                event.getLoginId(),
                null,
                new ActionCallback(this, event)
        );
    }

    private static void showMessage(MainActivity activity, PrecheckEvent event) {
        activity.showProductHold(
                event.getProduct(),
                event.getShopStock(),
                null
        );
    }

    /**
     * Product-detail and coupon-request events both open the same product detail screen by product
     * ID.
     */
    private static void openScreen(MainActivity activity, ProductDetailEvent event) {
        activity.showProductDetailById(event.getProductId());
    }

    private static void openScreen(MainActivity activity, CouponRequestEvent event) {
        activity.showProductDetailById(event.getProductId());
    }

    // Runs the command on the main looper, retrying every second while a transition is locked.
    private void runWhenNotBusy(Runnable command) {
        // The activity is read once here. With no activity the command is dropped rather than
        // queued.
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isTransitionLocked()) {
                    command.run();
                } else {
                    // The same Runnable reposts itself, so it keeps polling once a second, with no
                    // limit, until the lock is released; the command runs at most once.
                    handler.postDelayed(this, 1000L);
                }
            }
        });
    }

    /**
     * Package-level entry so ActionCallback can reach the private handleUrl.
     */
    static Boolean handleUrlOn(BaseApiFragment fragment, String url) {
        return fragment.handleUrl(url);
    }

    /**
     * Like the other request methods here, it sends a named operation through
     * ShopApi.requestOrdered with false as the last argument, and the listener receives the
     * response. brandId and listener must not be null.
     */
    protected void removeFavoriteBrand(String brandId, ShopApi.ResponseListener listener) {
        Objects.requireNonNull(brandId);
        Objects.requireNonNull(listener);
        ShopApi.requestOrdered(
                "remove_user_favbrand",
                FavoriteBrandParams.remove(brandId),
                listener,
                false
        );
    }

    protected void setFavoriteBrands(List brands, ShopApi.ResponseListener listener) {
        // Only the listener is checked. brands is read by the map initializer, and each of its
        // elements must be a FavoriteBrand.
        Objects.requireNonNull(listener);
        ShopApi.requestOrdered(
                "set_user_favbrand",
                new HashMap() {
                    {
                        for (int i = 0; i < brands.size(); i++) {
                            FavoriteBrand brand = (FavoriteBrand) brands.get(i);
                            // Keys are indexed by position: two brands give brand_id[0],
                            // notice[0], brand_id[1], notice[1], with notice sent as "1" or "0".
                            put("brand_id[" + i + "]", brand.getBrandId());
                            put("notice[" + i + "]", brand.isNotice() ? "1" : "0");
                        }
                    }
                },
                listener,
                false
        );
    }

    protected void setNoticeRead(List list, ShopApi.ResponseListener listener) {
        Objects.requireNonNull(list);
        Objects.requireNonNull(listener);
        ShopApi.requestOrdered(
                "set_notice_read",
                NoticeReadParams.build(list),
                listener,
                false
        );
    }

    /**
     * Returns true once the event is scheduled, so onResume clears it; false keeps it pending.
     * Events that require readiness wait until BrandRegistry reports ready, and an unrecognised
     * event type also returns false.
     */
    public Boolean dispatchEvent(AuthTarget target) {
        final MainActivity activity = getMainActivity();
        if (activity == null) {
            return false;
        }

        boolean bl = target.isReadyRequired() && !BrandRegistry.getInstance().getReady();

        if (bl) {
            return false;
        }

        // The first matching type wins, and each branch defers its work through runWhenNotBusy.
        if (target instanceof UrlEvent) {
            final UrlEvent event = (UrlEvent) target;
            runWhenNotBusy(() -> handleNoticeEvent(event));
            return true;
        }

        if (target instanceof ClickLoginEvent) {
            final ClickLoginEvent event = (ClickLoginEvent) target;
            runWhenNotBusy(() -> handleAlertEvent(event));
            return true;
        }

        if (target instanceof PrecheckEvent) {
            final PrecheckEvent event = (PrecheckEvent) target;
            runWhenNotBusy(() -> showMessage(activity, event));
            return true;
        }

        if (target instanceof ProductDetailEvent) {
            final ProductDetailEvent event = (ProductDetailEvent) target;
            runWhenNotBusy(() -> openScreen(activity, event));
            return true;
        }

        if (target instanceof CouponRequestEvent) {
            final CouponRequestEvent event = (CouponRequestEvent) target;
            runWhenNotBusy(() -> openScreen(activity, event));
            return true;
        }

        return false;
    }

    /**
     * Runs onSuccess once the notice list is ready. A true loaded flag in the store triggers a
     * fetch, and the flag is set false after a successful parse, so later calls skip the request
     * and call onSuccess at once. refreshNotices runs on every path so the badge matches the
     * store.
     */
    protected void loadNoticesThen(Runnable onSuccess, Runnable onFailure) {
        if (NoticeStore.getInstance().getLoaded()) {
            getNoticeList(new ShopApi.ResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // A response without notice_list empties the store instead of keeping the
                        // old notices.
                        if (response.has("notice_list")) {
                            NoticeStore.getInstance().setNotices(response.getJSONArray("notice_list"));
                        } else {
                            NoticeStore.getInstance().setNotices(new JSONArray());
                        }

                        NoticeStore.getInstance().setLoaded(false);
                        // onSuccess runs inside the try, so an exception it throws is also
                        // reported through the alert and followed by onFailure.
                        onSuccess.run();
                    } catch (Exception e) {
                        // The exception message is shown when present, otherwise the fallback
                        // string.
                        String msg = e.getMessage();
                        if (msg == null || msg.isEmpty()) {
                            msg = getStringResource(StringRes.noticeErrorFallback);
                        }

                        createAlertDialog(
                                getStringResource(StringRes.noticeErrorTitle),
                                msg
                        );
                        onFailure.run();
                    }
                    refreshNotices();
                }

                @Override
                public void onFailure(String errorMessage) {
                    // A cancelled request skips the alert but still calls onFailure.
                    if (!errorMessage.equals("Canceled")) {
                        createAlertDialog(
                                getStringResource(StringRes.noticeErrorTitle),
                                getStringResource(StringRes.noticeLoadFailed)
                        );
                    }
                    onFailure.run();
                    refreshNotices();
                }
            });
        } else {
            onSuccess.run();
            refreshNotices();
        }
    }

    /**
     * Sets the tab badge to the store's unread count, clamped at zero, so a count of -1 shows 0.
     * Nothing happens when the activity has no tab indicator view.
     */
    protected void refreshNotices() {
        int remaining = NoticeStore.getInstance().countAllUnread();
        TabIndicator tabIndicator =
                (TabIndicator) findActivityView(ResourceIds.tabIndicator);

        if (tabIndicator != null) {
            tabIndicator.setBadge(Math.max(remaining, 0));
        }
    }

    protected void addFavoriteBrand(String brandId, ShopApi.ResponseListener listener) {
        Objects.requireNonNull(brandId);
        Objects.requireNonNull(listener);

        ShopApi.requestOrdered(
                "add_user_favbrand",
                FavoriteBrandParams.add(brandId),
                listener,
                false
        );
    }

    protected void getBannerBrandDisplay(Integer id, boolean newLifetime, String brandUpdateDate, ShopApi.ResponseListener listener) {
        Objects.requireNonNull(listener);

        ShopApi.requestOrdered(
                "get_banner_brand_display",
                BannerParams.brandDisplay(id, newLifetime, brandUpdateDate),
                listener,
                false
        );
    }

    protected void getBannerRcDisplay(Integer id, ShopApi.ResponseListener listener) {
        Objects.requireNonNull(listener);

        ShopApi.requestOrdered(
                "get_banner_rc_display",
                BannerParams.rcDisplay(id),
                listener,
                false
        );
    }

    protected void getBrandImageUrlList(ShopApi.ResponseListener listener) {
        Objects.requireNonNull(listener);

        ShopApi.requestOrdered(
                "get_brand_image_url_list",
                new HashMap<>(),
                listener,
                false
        );
    }

    protected void getUserFavbrand(ShopApi.ResponseListener listener) {
        Objects.requireNonNull(listener);

        ShopApi.requestOrdered(
                "get_user_favbrand",
                new HashMap<>(),
                listener,
                false
        );
    }

    protected void getNoticeList(ShopApi.ResponseListener listener) {
        Objects.requireNonNull(listener);

        ShopApi.requestOrdered(
                "get_notice_list",
                new HashMap<>(),
                listener,
                false
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // StartFragment never consumes deep links, so they stay pending until a later screen
        // resumes.
        if (this instanceof StartFragment) {
            return;
        }

        DeepLinkHolder holder = DeepLinkHolder.getInstance();
        AuthTarget target = holder.getTarget();

        // A pending target takes priority. When it is dispatched the method returns, leaving any
        // stored URL for the next resume.
        if (target != null && dispatchEvent(target)) {
            holder.clearTarget();
            return;
        }

        String url = holder.getUrl();
        // The URL is cleared only when handleUrl accepts it, including the empty-URL case.
        if (url != null && handleUrl(url)) {
            holder.clearUrl();
        }
    }

    protected void getTopDisplay(ShopApi.ResponseListener listener) {
        Objects.requireNonNull(listener);

        ShopApi.requestOrdered(
                "get_top_display",
                TopDisplayParams.build(),
                listener,
                false
        );
    }

    /**
     * Shares the get_top_display operation with getTopDisplay; only the parameters differ, built
     * from the date, the hasacc flag and accDate.
     */
    protected void getTopDisplayAt(String date, boolean hasacc, Date accDate, ShopApi.ResponseListener listener) {
        Objects.requireNonNull(listener);

        ShopApi.requestOrdered(
                "get_top_display",
                TopDisplayParams.atDate(date, hasacc, accDate),
                listener,
                false
        );
    }

    protected void userLogin(String userId, boolean useSaved, ShopApi.ResponseListener listener) {
        Objects.requireNonNull(listener);

        ShopApi.requestOrdered(
                "user_login",
                LoginParams.build(userId, useSaved),
                listener,
                false
        );
    }

    /**
     * Uses the same user_login operation as userLogin, but with the password and code in the
     * parameters.
     */
    protected void userLoginWithCredentials(String userId, String password, String code, boolean useSaved, ShopApi.ResponseListener listener) {
        Objects.requireNonNull(listener);

        ShopApi.requestOrdered(
                "user_login",
                LoginParams.withCredentials(userId, password, code, useSaved),
                listener,
                false
        );
    }
}
