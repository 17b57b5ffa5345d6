/*
 * Runs the app's main tabbed screen: a bottom tab bar selects one of six container fragments kept
 * in tabFragments, and each container holds its own stack of screens that this activity pushes,
 * pops and clears. Public show and open methods hand a do* step to runTransitionGuarded, which
 * calls it with an enabled flag and a completion runnable. A step that is not enabled only runs
 * the runnable; steps that wait on a load pass their finishing work as success and failure
 * callbacks to the fragment's load call, most of them showing the spinner first. The spinner is a
 * counter, pendingCount, that is paired by hideSpinner and cleared by a 60-second timer or onStop.
 * Each resume either shows a passcode overlay or starts or retries login through a hidden
 * StartFragment, and other activities are started with fixed request codes that onActivityResult
 * reads back.
 */
package com.dranolix.app.msrc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import api.ApiParams;

import cart.CartFragment;

import com.adjust.sdk.Adjust;
import com.dranolix.app.msrc.fragment.my_page.BrandFragment;
import com.dranolix.app.msrc.widget.ImageTextButton;
import com.dranolix.app.msrc.widget.NoticeTabLayout;
import com.dranolix.app.msrc.widget.TabIndicator;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;
import com.dranolix.app.msrc.widget.purchase_history.PurchaseHistoryTabLayout;

import common.AnimIds;
import app.config.BrandRegistry;
import app.config.DimenIds;
import common.DrawableIds;
import app.config.LayoutRes;
import app.config.NotificationQueue;
import app.config.AppPrefs;
import app.config.StringIds;
import common.ViewIds;

import app.coordinate2.CoordinateDetailFragment;

import app.coordinate.list.CoordinateListFragment;

import app.device.DeepLinkHolder;

import app.destination.LoadEvent;

import app.favorite.FavoriteFragment;

import app.product2.ProductHoldFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.login.LoginBaseFragment;
import app.login.LoginFragment;
import app.login.StartFragment;

import app.product.BrandStage;
import app.product.InfoCard;
import model.MemberForm;
import app.product.Product2;
import app.product.ProductSelection;
import app.product.SelectableItem;
import app.product.ShopStock;

import app.mypage.AccountSettingsFragment;
import app.mypage.AccountUpdaterFragment;
import app.mypage.AddressBookFragment;
import app.mypage.CodeEntryFragment;
import mypage.CouponDetailFragment;
import app.mypage.CouponListFragment;
import app.mypage.NoticeDetailFragment;
import app.mypage.MailMagazineFragment;
import app.mypage.MyPageFragment;
import app.mypage.NoticeFragment;
import app.mypage.NotificationSettingsFragment;
import app.mypage.PasscodeSettingsFragment;
import app.mypage.PaymentSettingsFragment;
import app.mypage.PointHistoryFragment;
import app.mypage.PointTabHolder;
import app.mypage.PurchaseHistoryFragment;
import app.mypage.PushSettingsFragment;
import app.mypage.ResignFragment;
import app.mypage.MemberClubFragment;

import app.api.ShopApi;

import org.json.JSONObject;

import app.customer.CustomerProfileParser;
import app.customer.PointCouponParser;

import app.registration.ConfirmMemberFragment;
import app.registration.LoginCheckFragment;
import app.registration.MemberRegistrationFragment;
import app.registration.ShopCodeFragment;

import request.ProductDetailRequest;

import app.fragment2.BaseFragment;
import app.fragment2.IntroFragment;
import app.fragment2.MaintenanceFragment;
import screen.ModalFragment;
import app.fragment2.PasscodeFragment;
import app.fragment2.ProductDetailFragment;
import app.fragment2.ProductListFragment;
import app.fragment2.ImageGridFragment;
import app.fragment2.NoticeListFragment;

import app.search.SearchCondition;
import app.search.SortOrder;

import app.ui.SearchFragment;

import app.fragment.BannerFragment;
import app.fragment.ShopFragment;
import app.fragment.ShopHomeFragment;
import app.fragment.WebViewFragment;

import app.staff.StaffDetailFragment;

import app.common.AppUtils;
import app.common.DisplayUtil;
import app.common.Logger;
import app.common.NewsChannel;
import app.common.Validators;

/**
 * Acts as the listener for its fragments' host, passcode, login and product-detail callbacks, so
 * those fragments drive navigation by calling the methods below rather than touching the tab
 * stacks themselves.
 */
public class MainActivity extends BaseActivity implements BaseFragment.HostListener, PasscodeFragment.PasscodeListener, LoginBaseFragment.LoginListener, ProductDetailFragment.OnProductDetailInteractionListener {
    /**
     * Hidden login fragment, null until the first resume without a passcode lock or the first
     * passcode success; after that each resume reuses it to retry login through sessionCallback.
     */
    private StartFragment startupFragment;
    private ShopHomeFragment topFragment;
    private FavoriteFragment favoriteFragment;
    private CartFragment cartFragment;
    private SearchFragment searchFragment;
    private MyPageFragment myPageFragment;
    private TabIndicator tabIndicator;
    /**
     * Passcode overlay last created by onResume; while it is still added to the activity,
     * onBackPressed ignores every back press.
     */
    private PasscodeFragment overlayFragment;
    /**
     * Maintenance screen, created at most once by showMaintenance; once it is set, a successful
     * login retry restarts from the splash screen instead of opening the top screen.
     */
    private MaintenanceFragment detailFragment;
    /**
     * Registration form filled by attachChildFragment; it is created on first use and then reused,
     * so each later form pass overwrites every field, and a key missing from the bundle leaves
     * that field null.
     */
    MemberForm userInfo;
    /**
     * Notice id from the latest push-notification intent; onCreate clears it before reading the
     * launch intent, and sendFormResult hands it to the top screen once and then clears it.
     */
    private String pendingNoticeId;
    private DrawerLayout drawerLayout;
    /**
     * Registered in onCreate; its results go to onStageUpResult, which can launch the next queued
     * stage-up screen through this same launcher.
     */
    private ActivityResultLauncher stageUpLauncher;
    /**
     * Created once in onCreate and stopped in onStop.
     */
    private SessionTracker sessionTracker;

    private ProgressBar progressBar = null;
    /**
     * Fallback timer restarted by every showSpinner; null when no spinner is pending, which
     * isSpinnerShowing treats as "nothing shown".
     */
    private CountDownTimer timeoutTimer = null;
    /**
     * Number of showSpinner calls not yet matched by hideSpinner; never goes below zero, and the
     * progress bar stays visible while it is above zero.
     */
    private int pendingCount = 0;
    /**
     * Maps each TabIndicator.TabId put in onCreate to its container fragment, whose back stack
     * holds that tab's screens; getCurrentTabFragment looks up the selected id here.
     */
    private Map tabFragments = new HashMap<>();
    /**
     * Set by onActivityResult so the resume that follows a returning child activity skips the
     * passcode and login checks once.
     */
    private boolean skipNextResume = false;

    /**
     * Answers the login retries started by onResume and onPasscodeAuthenticated. Both of those
     * show the spinner only when the current tab has no notices, and both handlers test the same
     * condition before hiding it, so each show is paired with one hide.
     */
    private final LoginBaseFragment.LoginListener sessionCallback = new LoginBaseFragment.LoginListener() {
        @Override
        public void onLoginSuccess() {
            // With the maintenance screen up, a successful login restarts from the splash screen
            // rather than stacking the top screen under it.
            if (detailFragment != null) {
                restartSplash();
            } else if (!getCurrentTabFragment().hasNotices()) {
                hideSpinner();
                showTop();
            }
        }

        @Override
        public void onLoginFailure() {
            if (!getCurrentTabFragment().hasNotices()) {
                hideSpinner();
            }
        }
    };

    /**
     * The tab is selected after the fragment is placed, so the fragment already exists in the
     * stack when selectTab runs.
     */
    private void doShowPurchaseHistory(PurchaseHistoryTabLayout.PurchaseHistoryTabType tabType, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        PurchaseHistoryFragment frag = PurchaseHistoryFragment.newInstance();
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_LEFT);
        frag.selectTab(tabType);
        onComplete.run();
    }

    private void doShowPushSettings(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), PushSettingsFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void doShowMailMagazine(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), MailMagazineFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void doOpenShopCode(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), ShopCodeFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void onBannerLoaded(BannerFragment frag, Runnable onComplete) {
        hideSpinner();
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void doOpenMemberRegistration(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), MemberRegistrationFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void onBannerFailed(Runnable onComplete) {
        hideSpinner();
        onComplete.run();
    }

    private void doOpenNoticeSettings(String noticeType, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), NoticeFragment.newInstance(noticeType), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    /**
     * Shows the spinner and lets the banner fragment load first; the fragment is pushed only from
     * the success callback, and either callback hides the spinner and completes the transition.
     */
    private void doOpenPageType(NewsChannel channel, boolean exchange, String url, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        showSpinner();
        BannerFragment frag = BannerFragment.newInstance();
        frag.load(channel, exchange, url, () -> onBannerLoaded(frag, onComplete), () -> onBannerFailed(onComplete));
    }

    /**
     * Runs after the search fragment has loaded: it selects the SEARCH tab, clears that tab's
     * stack to its root, then pushes the shared search fragment without animation.
     */
    private void onSearchLoaded(Runnable onComplete) {
        hideSpinner();
        tabIndicator.setSelectTabId(TabIndicator.TabId.SEARCH);
        NoticeListFragment tab = getCurrentTabFragment();
        refreshTabUi(tab, true);
        replaceChildFragment(tab, searchFragment, true, AnimationType.NONE);
        onComplete.run();
    }

    /**
     * Same tab switch as a loaded search, but with no load and no spinner; resetSearch is called
     * after the fragment is in place, so it clears the screen that is now showing.
     */
    private void doShowSearchReset(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        tabIndicator.setSelectTabId(TabIndicator.TabId.SEARCH);
        NoticeListFragment tab = getCurrentTabFragment();
        refreshTabUi(tab, true);
        replaceChildFragment(tab, searchFragment, true, AnimationType.NONE);
        searchFragment.resetSearch();
        onComplete.run();
    }

    private void onSearchFailed(Runnable onComplete) {
        hideSpinner();
        onComplete.run();
    }

    /**
     * Clears the current tab's stack before pushing the intro, so back from the intro finds only
     * the tab's root.
     */
    private void doShowIntro(boolean slide, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        IntroFragment frag = IntroFragment.newInstance();
        refreshTabUi(getCurrentTabFragment(), true);
        replaceChildFragment(getCurrentTabFragment(), frag, true, slide ? AnimationType.SLIDE_LEFT : AnimationType.NONE);
        onComplete.run();
    }

    private void doShowSearch(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        showSpinner();
        searchFragment.load(() -> onSearchLoaded(onComplete), () -> onSearchFailed(onComplete));
    }

    private void onBrandsLoaded(BrandFragment frag, boolean slide, Runnable onComplete) {
        hideSpinner();
        replaceChildFragment(getCurrentTabFragment(), frag, true, slide ? AnimationType.SLIDE_LEFT : AnimationType.NONE);
        onComplete.run();
    }

    private void doOpenCouponDetail(PointCouponParser.CouponDetail detail, String url, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), CouponDetailFragment.newInstance(detail, url), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void onBrandsFailed(Runnable onComplete) {
        hideSpinner();
        onComplete.run();
    }

    /**
     * Switches to MY_PAGE, scrolls the shared my-page fragment to its top and gives it the pending
     * tab holder before it is shown again; showMemberCardOrLoad receives the section after the
     * fragment is in place.
     */
    private void doShowMyPageSection(PointTabHolder tab, String section, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        tabIndicator.setSelectTabId(TabIndicator.TabId.MY_PAGE);
        myPageFragment.scrollToTop();
        myPageFragment.setPendingAction(tab);
        NoticeListFragment currentTab = getCurrentTabFragment();
        refreshTabUi(currentTab, true);
        replaceChildFragment(currentTab, myPageFragment, true, AnimationType.NONE);
        myPageFragment.showMemberCardOrLoad(section);
        onComplete.run();
    }

    /**
     * Brand list is loaded before it is pushed; the slide flag only picks the push animation, and
     * flag is passed through to BrandFragment.newInstance.
     */
    private void doShowBrands(boolean flag, boolean slide, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        showSpinner();
        BrandFragment frag = BrandFragment.newInstance(flag);
        frag.reloadBrands(() -> onBrandsLoaded(frag, slide, onComplete), () -> onBrandsFailed(onComplete));
    }

    private void onTopLoaded(Runnable onComplete) {
        hideSpinner();
        tabIndicator.setSelectTabId(TabIndicator.TabId.TOP);
        NoticeListFragment tab = getCurrentTabFragment();
        refreshTabUi(tab, true);
        replaceChildFragment(tab, topFragment, true, AnimationType.NONE);
        onComplete.run();
    }

    private void onNotificationSettingsLoaded(NotificationSettingsFragment frag, boolean slide, Runnable onComplete) {
        hideSpinner();
        replaceChildFragment(getCurrentTabFragment(), frag, true, slide ? AnimationType.SLIDE_LEFT : AnimationType.NONE);
        onComplete.run();
    }

    private void onTopFailed(Runnable onComplete) {
        hideSpinner();
        onComplete.run();
    }

    /**
     * On failure this uses the same handler as the brand list, which hides the spinner and
     * completes the transition.
     */
    private void doShowNotificationSettings(boolean flag, boolean slide, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        showSpinner();
        NotificationSettingsFragment frag = NotificationSettingsFragment.newInstance(flag);
        frag.load(() -> onNotificationSettingsLoaded(frag, slide, onComplete), () -> onBrandsFailed(onComplete));
    }

    /**
     * Reloads the shared top fragment first; onTopLoaded then selects TOP, clears that tab to its
     * root and shows the top fragment.
     */
    private void doShowTop(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        showSpinner();
        topFragment.reloadData(() -> onTopLoaded(onComplete), () -> onTopFailed(onComplete));
    }

    /**
     * Selects the given tab again and shows it without clearing its stack; doOpenCart passes this
     * as the first loadCart callback with the tab that was selected before the cart was asked for.
     */
    private void restoreTab(TabIndicator.TabId tabId) {
        tabIndicator.setSelectTabId(tabId);
        refreshTabUi(getCurrentTabFragment(), false);
    }

    private void doOpenPasscodeSettings(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), PasscodeSettingsFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    /**
     * Selects CART, clears its stack and places the shared cart fragment with
     * replaceFragmentKeepStack instead of the animated child push used elsewhere.
     */
    private void onCartLoaded(Runnable onComplete) {
        tabIndicator.setSelectTabId(TabIndicator.TabId.CART);
        NoticeListFragment tab = getCurrentTabFragment();
        refreshTabUi(tab, true);
        replaceFragmentKeepStack(tab, cartFragment, true);
        onComplete.run();
    }

    /**
     * Ends the stage-up chain on any result other than RESULT_OK, on missing data, or when the
     * screen asks to open a brand; otherwise it shows the next queued stage-up, so a queue of
     * three stages that each return OK plays three screens in turn.
     */
    private void onStageUpResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }
        if (data.getBooleanExtra("open_brand", false)) {
            return;
        }
        showStageUpDialog();
    }

    /**
     * The selected tab is captured before loadCart runs, so restoreTab returns to the tab that was
     * active when the cart was asked for. No spinner is shown on this path.
     */
    private void doOpenCart(boolean reload, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        TabIndicator.TabId selectedTabId = tabIndicator.getSelectedTabId();
        cartFragment.loadCart(reload, () -> restoreTab(selectedTabId), () -> onCartLoaded(onComplete));
    }

    /**
     * Applies the favourite flag and title to the shared top fragment before it is shown, so the
     * top tab opens with that filter.
     */
    private void doShowTopWithFilter(Boolean isFavorite, String title, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        tabIndicator.setSelectTabId(TabIndicator.TabId.TOP);
        topFragment.applyFilter(isFavorite, title);
        NoticeListFragment tab = getCurrentTabFragment();
        refreshTabUi(tab, true);
        replaceChildFragment(tab, topFragment, true, AnimationType.NONE);
        onComplete.run();
    }

    private void doShowCoordinateDetail(String id, boolean slide, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        CoordinateDetailFragment frag = CoordinateDetailFragment.newInstance(id);
        replaceChildFragment(getCurrentTabFragment(), frag, true, slide ? AnimationType.SLIDE_LEFT : AnimationType.NONE);
        onComplete.run();
    }

    private void doOpenOrderHistoryDetail(Product2 product, List items, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        // Records a screen view under a fixed name before opening the purchased-item detail
        // screen.
        AppUtils.getRunwayApp(this).trackScreenView("\u4ee5\u524d\u8cfc\u5165\u3057\u305f\u30a2\u30a4\u30c6\u30e0", false, this);
        Intent intent = new Intent(this, ProductDetailOrderHistoryActivity.class);
        intent.putExtra("args", ProductSelection.create(product, items));
        // Request code 8 is read back in onActivityResult; a RESULT_OK with a non-empty product_id
        // opens that product's detail.
        startActivityForResult(intent, 8);
        overridePendingTransition(AnimIds.push_in, AnimIds.hold);
        onComplete.run();
    }

    private void doShowStaffDetail(String id, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        StaffDetailFragment frag = StaffDetailFragment.newInstance(id);
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void doOpenSnsShare(Product2 product, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        Intent intent = new Intent(this, ProductDetailSnsShareActivity.class);
        intent.putExtra("product", product);
        // Request code 9; onActivityResult only sets skipNextResume for it.
        startActivityForResult(intent, 9);
        overridePendingTransition(AnimIds.slide_up_in, AnimIds.hold);
        onComplete.run();
    }

    private void doShowCoordinateList(CoordinateTopHeaderTabLayout.Tab tab, SearchCondition filter, SortOrder sortOrder, boolean slide, Boolean enabled,
            Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        CoordinateListFragment frag = CoordinateListFragment.newInstance(tab, filter, sortOrder);
        replaceChildFragment(getCurrentTabFragment(), frag, true, slide ? AnimationType.SLIDE_LEFT : AnimationType.NONE);
        onComplete.run();
    }

    private void doOpenCouponList(List list, String appUrl, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        CouponListFragment frag = CouponListFragment.newInstance(list, appUrl);
        // Coupon list and code entry push with SLIDE_UP, unlike most screens here, which slide in
        // from the side.
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_UP);
        onComplete.run();
    }

    /**
     * Starts the splash activity and finishes this one, so the whole main screen and its tab
     * stacks are rebuilt from scratch.
     */
    private void restartSplash() {
        startActivity(new Intent(getApplication(), SplashActivity.class));
        finish();
    }

    private void doOpenWebView(String url, boolean flag, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        WebViewFragment frag = WebViewFragment.newInstance(url, flag);
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    /**
     * Shows a tab container, optionally cutting its stack back to the root first, then places the
     * container's top fragment again. With clearStack false the tab reopens on the screen the user
     * left; with true it reopens on its root.
     */
    private void refreshTabUi(NoticeListFragment newTabFragment, boolean clearStack) {
        if (clearStack) {
            clearStackToRoot(newTabFragment);
        }
        showFragment(ViewIds.tab_container, newTabFragment);
        BaseFragment topFragment = peekFragment(newTabFragment);
        if (topFragment != null) {
            replaceFragment(newTabFragment, topFragment);
        }
    }

    private void doShowFavorites(boolean slide, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        tabIndicator.setSelectTabId(TabIndicator.TabId.FAVORITE);
        NoticeListFragment tab = getCurrentTabFragment();
        refreshTabUi(tab, true);
        replaceChildFragment(tab, favoriteFragment, true, slide ? AnimationType.SLIDE_LEFT : AnimationType.NONE);
        onComplete.run();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(ViewIds.toolbar));
        View titleView = View.inflate(this, LayoutRes.action_bar_title, null);
        // Side padding is 2% of the display width on each side, cut to an int: a 1080 px wide
        // display gives 21 px.
        int pad = (int) (DisplayUtil.getDisplaySize(getBaseContext()).x * 0.02);
        titleView.setPadding(pad, 0, pad, 0);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(titleView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            bar.setElevation(0.0F);
            bar.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), DrawableIds.action_bar_background, null));
        }
    }

    /**
     * Returns the container of the tab selected in the tab bar; the result is null for a tab id
     * that onCreate did not put in the map.
     */
    private NoticeListFragment getCurrentTabFragment() {
        return (NoticeListFragment) tabFragments.get(tabIndicator.getSelectedTabId());
    }

    private void doShowProductHold(Product2 product, ShopStock stock, InfoCard item, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        ProductHoldFragment frag = ProductHoldFragment.newInstance(product, stock, item);
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void setViewVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Top edge of the window's visible frame, in screen pixels, which is the height taken by the
     * status bar.
     */
    private static int getStatusBarTop(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    private void onLoginLoaded(NoticeListFragment tab, LoginFragment frag, boolean keepStack, Runnable onComplete) {
        hideSpinner();
        replaceFragmentKeepStack(tab, frag, keepStack);
        onComplete.run();
    }

    private void onLoginFailed(Runnable onComplete) {
        hideSpinner();
        onComplete.run();
    }

    /**
     * Shows the spinner while the login fragment loads its brand images; keepStack is handed to
     * replaceFragmentKeepStack when the fragment is placed.
     */
    private void doOpenLogin(NoticeListFragment tab, boolean keepStack, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        showSpinner();
        LoginFragment frag = LoginFragment.newInstance();
        frag.loadBrandImages(() -> onLoginLoaded(tab, frag, keepStack, onComplete), () -> onLoginFailed(onComplete));
    }

    private void doShowShop(boolean slide, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        ShopFragment frag = ShopFragment.newInstance();
        replaceChildFragment(getCurrentTabFragment(), frag, true, slide ? AnimationType.SLIDE_LEFT : AnimationType.NONE);
        onComplete.run();
    }

    private void doShowMyPage(PointTabHolder tab, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        tabIndicator.setSelectTabId(TabIndicator.TabId.MY_PAGE);
        myPageFragment.scrollToTop();
        myPageFragment.setPendingAction(tab);
        NoticeListFragment currentTab = getCurrentTabFragment();
        refreshTabUi(currentTab, true);
        replaceChildFragment(currentTab, myPageFragment, true, AnimationType.NONE);
        onComplete.run();
    }

    /**
     * Pops the current tab's top screen with a slide-down; doDismissOverlay below does the same.
     */
    private void doDismissTop(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        popFragmentAnimated(getCurrentTabFragment(), AnimationType.SLIDE_DOWN);
        onComplete.run();
    }

    private void doDismissOverlay(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        popFragmentAnimated(getCurrentTabFragment(), AnimationType.SLIDE_DOWN);
        onComplete.run();
    }

    private void doShowPointHistory(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), PointHistoryFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void doShowAccountSettings(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), AccountSettingsFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void doShowPaymentSettings(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), PaymentSettingsFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void doShowResign(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), ResignFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void doShowAddressBook(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), AddressBookFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void doShowAccountUpdater(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), AccountUpdaterFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void onNoticeLoaded(NoticeDetailFragment frag, Runnable onComplete) {
        hideSpinner();
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void onNoticeFailed(Runnable onComplete) {
        hideSpinner();
        onComplete.run();
    }

    private void doOpenNotice(String noticeId, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        showSpinner();
        NoticeDetailFragment frag = NoticeDetailFragment.newInstance();
        frag.loadNotice(noticeId, () -> onNoticeLoaded(frag, onComplete), () -> onNoticeFailed(onComplete));
    }

    private void onNoticeListLoaded(app.mypage.NoticeListFragment frag, Runnable onComplete) {
        hideSpinner();
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_UP);
        onComplete.run();
    }

    private void onNoticeListFailed(Runnable onComplete) {
        hideSpinner();
        onComplete.run();
    }

    private void doOpenNoticeList(NoticeTabLayout.TabType type, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        showSpinner();
        app.mypage.NoticeListFragment frag = app.mypage.NoticeListFragment.newInstance(type);
        frag.requestHistory(() -> onNoticeListLoaded(frag, onComplete), () -> onNoticeListFailed(onComplete));
    }

    private void onOutletLoaded(ShopFragment frag, Runnable onComplete) {
        hideSpinner();
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void onOutletFailed(Runnable onComplete) {
        hideSpinner();
        onComplete.run();
    }

    private void doOpenOutlet(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        ShopFragment frag = ShopFragment.newInstance();
        showSpinner();
        frag.loadBrands(() -> onOutletLoaded(frag, onComplete), () -> onOutletFailed(onComplete));
    }

    /**
     * Wraps the push in runTransitionGuarded like the other show methods; both
     * showProductDetailById and showProductDetailByCode come through here.
     */
    private void showProductDetail(ProductDetailRequest request) {
        runTransitionGuarded((enabled, runnable) -> doShowProductDetail(request, enabled, runnable));
    }

    private void doOpenCodeEntry(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), CodeEntryFragment.newInstance(), true, AnimationType.SLIDE_UP);
        onComplete.run();
    }

    private void doShowRunwayPassport(Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        replaceChildFragment(getCurrentTabFragment(), MemberClubFragment.newInstance(), true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void doShowProductDetail(ProductDetailRequest request, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        ProductDetailFragment frag = ProductDetailFragment.newInstance(request);
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void doShowSelectionList(List list, List modelInfo, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        ImageGridFragment frag = ImageGridFragment.newInstance(list, modelInfo);
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    private void onProductListFailed(Runnable onComplete) {
        hideSpinner();
        onComplete.run();
    }

    private void doShowProductList(LoadEvent event, Boolean enabled, Runnable onComplete) {
        if (!enabled) {
            onComplete.run();
            return;
        }
        showSpinner();
        ProductListFragment frag = ProductListFragment.newInstance();
        frag.loadDestination(event, () -> onProductListLoaded(frag, onComplete), () -> onProductListFailed(onComplete));
    }

    private void onProductListLoaded(ProductListFragment frag, Runnable onComplete) {
        hideSpinner();
        replaceChildFragment(getCurrentTabFragment(), frag, true, AnimationType.SLIDE_LEFT);
        onComplete.run();
    }

    /**
     * Decrements the pending count, never below zero, and hides the progress bar once it reaches
     * zero. With two loads running, the first call leaves one pending and the spinner up; the
     * second brings it to zero and clears the timer.
     */
    public void hideSpinner() {
        if (pendingCount > 0) {
            pendingCount--;
        }
        if (pendingCount == 0) {
            resetSpinner();
        }
    }

    /**
     * Reads left, centre and right image flags from the layout and shows the back button, category
     * icon and menu button to match; the title uses a different text size when the icon is shown.
     */
    @Override
    public void setPageTitle(BaseFragment.ImageLayout imageLayout, String title) {
        boolean backVisible = imageLayout.hasLeftImage();
        boolean iconVisible = imageLayout.hasCenterImage();
        boolean menuVisible = imageLayout.hasRightImage();
        ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return;
        }
        View customView = bar.getCustomView();
        TextView titleTextView = (TextView) customView.findViewById(ViewIds.centerTitleTextView);
        ImageButton backButton = (ImageButton) customView.findViewById(ViewIds.backButton);
        ImageView iconView = (ImageView) customView.findViewById(ViewIds.categoryIconImageView);
        ImageButton menuButton = (ImageButton) customView.findViewById(ViewIds.menu_button);
        setViewVisible(backButton, backVisible);
        setViewVisible(iconView, iconVisible);
        setViewVisible(menuButton, menuVisible);
        if (iconVisible) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds.title_text_size_with_icon));
        } else {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds.title_text_size));
        }
        // A null or empty title hides the text view; otherwise the title is shortened by
        // Validators.ellipsizeByWidth with a limit of 22.
        if (title != null && title.length() > 0) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(Validators.ellipsizeByWidth(title, 22));
        } else {
            titleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * With no timer running, the count is reset to zero and the bar hidden, so the answer is
     * false.
     */
    public boolean isSpinnerShowing() {
        if (timeoutTimer == null) {
            resetSpinner();
        }
        return pendingCount > 0;
    }

    @Override
    public void openPushSettings() {
        showPushSettings();
    }

    /**
     * The back button, category icon and menu button are all looked up in the custom title view
     * set by setupToolbar; each getter returns null when there is no action bar.
     */
    @Override
    public ImageButton getBackButton() {
        ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return null;
        }
        return (ImageButton) bar.getCustomView().findViewById(ViewIds.backButton);
    }

    @Override
    public void openMemberRegistration() {
        runTransitionGuarded((enabled, runnable) -> doOpenMemberRegistration(enabled, runnable));
    }

    /**
     * When the current tab has no view yet, the top screen is opened instead of the login screen.
     */
    @Override
    public void openLogin(boolean keepStack) {
        NoticeListFragment tab = getCurrentTabFragment();
        if (tab.getView() == null) {
            showTop();
        } else {
            runTransitionGuarded((enabled, runnable) -> doOpenLogin(tab, keepStack, enabled, runnable));
        }
    }

    @Override
    public ImageView getCategoryIcon() {
        ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return null;
        }
        return (ImageView) bar.getCustomView().findViewById(ViewIds.categoryIconImageView);
    }

    /**
     * After a login from the login screen, pending brand data in BrandRegistry sends the user to
     * the intro without the slide animation; otherwise the top screen is opened.
     */
    @Override
    public void onLoginSuccess() {
        if (BrandRegistry.getInstance().getHasPending()) {
            showIntro(false);
        } else {
            showTop();
        }
    }

    @Override
    public void showTop() {
        runTransitionGuarded((enabled, runnable) -> doShowTop(enabled, runnable));
    }

    /**
     * Cuts every tab container's stack back to its root.
     */
    @Override
    public void clearAllStacks() {
        for (Map.Entry entry : (Set<Map.Entry>) tabFragments.entrySet()) {
            clearStackToRoot((BaseFragment) entry.getValue());
        }
    }

    @Override
    public void openOutlet() {
        runTransitionGuarded((enabled, runnable) -> doOpenOutlet(enabled, runnable));
    }

    /**
     * Chooses the next registration step from the type of the fragment that reported: confirmation
     * leads to the login check, shop code leads to the registration form, and any other fragment's
     * data is read as the filled registration form and leads to confirmation.
     */
    @Override
    public void attachChildFragment(BaseFragment child, Bundle data) {
        if (child instanceof ConfirmMemberFragment) {
            // The name from the confirmation step is passed on under the argument key "Name"; the
            // shop code step below passes the shop id under "ShopId".
            String name = data.getString(ConfirmMemberFragment.NameExtraKey.DataName.getKey());
            Bundle args = new Bundle();
            args.putSerializable("Name", name);
            LoginCheckFragment loginFragment = LoginCheckFragment.newInstance();
            loginFragment.setArguments(args);
            replaceChildFragment(getCurrentTabFragment(), loginFragment, true, AnimationType.SLIDE_LEFT);
            return;
        }
        if (child instanceof ShopCodeFragment) {
            String shopId = data.getString(ShopCodeFragment.ExtraKey.DataShopId.getKey());
            Bundle args = new Bundle();
            args.putSerializable("ShopId", shopId);
            MemberRegistrationFragment registrationFragment = MemberRegistrationFragment.newInstance();
            registrationFragment.setArguments(args);
            replaceChildFragment(getCurrentTabFragment(), registrationFragment, true, AnimationType.SLIDE_LEFT);
            return;
        }
        // Every form field is read from the bundle by its FormField key and copied into the single
        // userInfo, which is then handed to the confirmation screen.
        if (userInfo == null) {
            userInfo = new MemberForm();
        }
        userInfo.setLastName(data.getString(MemberRegistrationFragment.FormField.DataSei.keyName()));
        userInfo.setFirstName(data.getString(MemberRegistrationFragment.FormField.DataMei.keyName()));
        userInfo.setLastNameKana(data.getString(MemberRegistrationFragment.FormField.DataSeiKatakana.keyName()));
        userInfo.setFirstNameKana(data.getString(MemberRegistrationFragment.FormField.DataMeiKatakana.keyName()));
        userInfo.setSex(data.getString(MemberRegistrationFragment.FormField.DataSex.keyName()));
        userInfo.setBirthday(data.getString(MemberRegistrationFragment.FormField.DataBirthday.keyName()));
        userInfo.setEmail(data.getString(MemberRegistrationFragment.FormField.DataEmail.keyName()));
        userInfo.setPostalCode(data.getString(MemberRegistrationFragment.FormField.DataPostalCode.keyName()));
        userInfo.setPrefecture(data.getString(MemberRegistrationFragment.FormField.DataPrefectures.keyName()));
        userInfo.setCity(data.getString(MemberRegistrationFragment.FormField.DataCity.keyName()));
        userInfo.setAddress(data.getString(MemberRegistrationFragment.FormField.DataAddress.keyName()));
        userInfo.setApartment(data.getString(MemberRegistrationFragment.FormField.DataApartment.keyName()));
        userInfo.setTel(data.getString(MemberRegistrationFragment.FormField.DataTel.keyName()));
        userInfo.setMobile(data.getString(MemberRegistrationFragment.FormField.DataMobile.keyName()));
        userInfo.setPassword(data.getString(MemberRegistrationFragment.FormField.DataPassword.keyName()));
        userInfo.setShopId(data.getString(MemberRegistrationFragment.FormField.DataShopId.keyName()));
        ConfirmMemberFragment confirmFragment = ConfirmMemberFragment.newInstance(userInfo);
        replaceChildFragment(getCurrentTabFragment(), confirmFragment, true, AnimationType.SLIDE_LEFT);
    }

    @Override
    public void onCouponSelected(PointCouponParser.CouponDetail detail, String url) {
        openCouponDetail(detail, url);
    }

    @Override
    public void lockDrawer() {
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void openCart(boolean reload) {
        runTransitionGuarded((enabled, runnable) -> doOpenCart(reload, enabled, runnable));
    }

    /**
     * Pops, without animation, every ProductHoldFragment on top of the current tab's stack; the
     * loop stops only when a pop changes what peekFragment returns to something other than a hold
     * screen.
     */
    public void popProductHolds() {
        NoticeListFragment currentTab = getCurrentTabFragment();
        while (peekFragment(currentTab) instanceof ProductHoldFragment) {
            popFragmentAnimated(currentTab, AnimationType.NONE);
        }
    }

    /**
     * Pops the top of the current tab's stack with a slide-down, whichever fragment is passed in.
     */
    @Override
    public void closeFragment(BaseFragment fragment) {
        popFragmentAnimated(getCurrentTabFragment(), AnimationType.SLIDE_DOWN);
    }

    public void showTopWithFilter(Boolean isFavorite, String title) {
        runTransitionGuarded((enabled, runnable) -> doShowTopWithFilter(isFavorite, title, enabled, runnable));
    }

    @Override
    public void openPageType(NewsChannel channel, boolean exchange, String url) {
        runTransitionGuarded((enabled, runnable) -> doOpenPageType(channel, exchange, url, enabled, runnable));
    }

    /**
     * Clears the spinner whatever the count is: zeroes pendingCount, cancels and drops the timer,
     * and hides the bar. The progress bar is looked up in onCreate, so this must not run before
     * that.
     */
    public void resetSpinner() {
        pendingCount = 0;
        CountDownTimer timer = timeoutTimer;
        if (timer != null) {
            timer.cancel();
            timeoutTimer = null;
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void navigateBack() {
        onBackPressed();
    }

    @Override
    public void openNoticeSettings(String noticeType) {
        runTransitionGuarded((enabled, runnable) -> doOpenNoticeSettings(noticeType, enabled, runnable));
    }

    /**
     * The pending notice id is passed with the first result only, then cleared, so later results
     * do not carry it. The top screen takes it on its next resume. When it has resumed already (the
     * login retried on resume answers after it), it is paused and resumed again to take it.
     */
    public void sendFormResult(JSONObject value) {
        // The notice id is passed along with this result before the pause and resume below, so the
        // top fragment already holds it when it resumes again.
        topFragment.setContent(value, false, pendingNoticeId);
        if (pendingNoticeId != null && topFragment.isResumed()) {
            FragmentManager manager = topFragment.getParentFragmentManager();
            // Capping the fragment at STARTED pauses it and lifting the cap to RESUMED resumes it;
            // commitNow applies each step at once, so both happen before pendingNoticeId is
            // cleared.
            manager.beginTransaction().setMaxLifecycle(topFragment, Lifecycle.State.STARTED).commitNow();
            manager.beginTransaction().setMaxLifecycle(topFragment, Lifecycle.State.RESUMED).commitNow();
        }
        pendingNoticeId = null;
    }

    @Override
    public void openReviews(String id) {
        // Records a screen view and an app_reviews event, then opens reviews for the item id with
        // request code 3.
        RunwayChannelApp app = AppUtils.getRunwayApp(this);
        app.trackScreenView("\u30ec\u30d3\u30e5\u30fc", false, this);
        app.logFirebaseEvent("app_reviews", null);
        Intent intent = new Intent(this, ReviewsActivity.class);
        intent.putExtra("id", id);
        startActivityForResult(intent, 3);
        overridePendingTransition(AnimIds.push_in, AnimIds.hold);
    }

    public void showMailMagazine() {
        runTransitionGuarded((enabled, runnable) -> doShowMailMagazine(enabled, runnable));
    }

    /**
     * The start-event name passed to the game screen depends on the selected tab: MY_PAGE and TOP
     * each send their own, and any other tab sends none. Request code 5.
     */
    public void openGamification() {
        Intent intent = new Intent(this, GamificationActivity.class);
        switch (tabIndicator.getSelectedTabId()) {
            case MY_PAGE:
                intent.putExtra("event_game_start", "game_mypage_start");
                break;
            case TOP:
                intent.putExtra("event_game_start", "game_popup_start");
                break;
            default:
                break;
        }
        startActivityForResult(intent, 5);
        overridePendingTransition(AnimIds.push_in, AnimIds.hold);
    }

    public void showSearchReset() {
        runTransitionGuarded((enabled, runnable) -> doShowSearchReset(enabled, runnable));
    }

    /**
     * Creates and shows the maintenance screen in the main container only the first time; it then
     * drops one pending spinner count.
     */
    public void showMaintenance(String message) {
        if (detailFragment == null) {
            detailFragment = MaintenanceFragment.newInstance(message);
            showFragment(ViewIds.main_container, detailFragment);
        }
        hideSpinner();
    }

    @Override
    public void dismissTop() {
        runTransitionGuarded((enabled, runnable) -> doDismissTop(enabled, runnable));
    }

    @Override
    public void openPasscodeSettings() {
        runTransitionGuarded((enabled, runnable) -> doOpenPasscodeSettings(enabled, runnable));
    }

    public void showIntro(boolean slide) {
        runTransitionGuarded((enabled, runnable) -> doShowIntro(slide, enabled, runnable));
    }

    public void openSnsShare(Product2 product) {
        runTransitionGuarded((enabled, runnable) -> doOpenSnsShare(product, enabled, runnable));
    }

    @Override
    public ImageButton getMenuButton() {
        ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return null;
        }
        return (ImageButton) bar.getCustomView().findViewById(ViewIds.menu_button);
    }

    public void showBrands(boolean slide, boolean flag) {
        runTransitionGuarded((enabled, runnable) -> doShowBrands(flag, slide, enabled, runnable));
    }

    /**
     * Restarts the 60-second fallback timer on every call, so it measures from the latest call,
     * then shows the bar and adds one to the count.
     */
    public void showSpinner() {
        CountDownTimer timer = timeoutTimer;
        if (timer != null) {
            timer.cancel();
        }
        // Fallback that clears the spinner if loading never reports back
        timeoutTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onFinish() {
                resetSpinner();
            }

            @Override
            public void onTick(long millisUntilFinished) {}
        };
        timeoutTimer.start();
        progressBar.setVisibility(View.VISIBLE);
        // The count is raised after the timer starts, so hideSpinner must be called once for each
        // showSpinner to bring it back to zero.
        pendingCount++;
    }

    /**
     * Once the passcode is accepted, the login work that onResume skipped runs now: the first time
     * a hidden StartFragment is added, later a login retry runs, then the passcode screen is
     * removed.
     */
    @Override
    public void onPasscodeAuthenticated(BaseFragment fragment) {
        if (startupFragment == null) {
            addHiddenFragment(startupFragment = StartFragment.newInstance());
        } else {
            if (!getCurrentTabFragment().hasNotices()) {
                showSpinner();
            }
            startupFragment.retryLogin(sessionCallback);
        }
        removeFragment(fragment);
    }

    public void showNotificationSettings(boolean slide, boolean flag) {
        runTransitionGuarded((enabled, runnable) -> doShowNotificationSettings(flag, slide, enabled, runnable));
    }

    /**
     * Opens the mail screen with an empty string in place of a null address, request code 7;
     * onActivityResult treats any return with that code as a reason to restart from the splash
     * screen.
     */
    public void openUnbounceMail(String mail) {
        Intent intent = new Intent(this, UnBouncemailActivity.class);
        intent.putExtra("mail", mail == null ? "" : mail);
        startActivityForResult(intent, 7);
        overridePendingTransition(AnimIds.push_in, AnimIds.hold);
    }

    @Override
    public void closeDrawerLayout(View view) {
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showCoordinateDetail(String id, boolean slide) {
        runTransitionGuarded((enabled, runnable) -> doShowCoordinateDetail(id, slide, enabled, runnable));
    }

    /**
     * Launches the stage-up screen for the first queued stage and removes it from the queue.
     * Nothing happens with no queue, an empty list, no registered callback or no selected profile,
     * and the queued entry stays in place in those cases.
     */
    public void showStageUpDialog() {
        NotificationQueue queue = NotificationQueue.getInstance();
        if (queue == null) {
            return;
        }
        List queueItems = queue.getItems();
        if (queueItems != null && !queueItems.isEmpty()) {
            SelectableItem handler = BrandRegistry.getInstance().getCallback();
            if (handler == null) {
                return;
            }
            CustomerProfileParser.CustomerProfile profile = handler.getSelectedOption();
            if (profile == null) {
                return;
            }
            // Queue entries are cast to BrandStage; only the first is used per call, and the next
            // is shown when this screen returns OK.
            BrandStage stage = (BrandStage) queueItems.get(0);
            String brandId = stage.getBrandId();
            int memberStage = stage.getMemberStage();
            Intent intent = new Intent(this, StageUpActivity.class);
            // User name is the family name, a space, then the given name, formatted with
            // Locale.US.
            intent.putExtra("user_name", String.format(Locale.US, "%s %s", profile.getFamilyName(), profile.getGivenName()));
            intent.putExtra("brand_id", brandId);
            intent.putExtra("member_stage", memberStage);
            queue.removeFirstItem();
            stageUpLauncher.launch(intent);
            overridePendingTransition(AnimIds.push_in, AnimIds.hold);
        }
    }

    @Override
    public void openSearch() {
        showSearch();
    }

    public void showStaffDetail(String id) {
        runTransitionGuarded((enabled, runnable) -> doShowStaffDetail(id, enabled, runnable));
    }

    @Override
    public void openNoticeList(NoticeTabLayout.TabType type) {
        runTransitionGuarded((enabled, runnable) -> doOpenNoticeList(type, enabled, runnable));
    }

    public void showCoordinateList(CoordinateTopHeaderTabLayout.Tab tab, SearchCondition filter, SortOrder sortOrder, boolean slide) {
        runTransitionGuarded((enabled, runnable) -> doShowCoordinateList(tab, filter, sortOrder, slide, enabled, runnable));
    }

    @Override
    public void openCodeEntry() {
        runTransitionGuarded((enabled, runnable) -> doOpenCodeEntry(enabled, runnable));
    }

    public void showFavorites(boolean slide) {
        runTransitionGuarded((enabled, runnable) -> doShowFavorites(slide, enabled, runnable));
    }

    @Override
    public void openBrands() {
        showBrands(true, false);
    }

    public void showProductHold(Product2 product, ShopStock stock, InfoCard item) {
        runTransitionGuarded((enabled, runnable) -> doShowProductHold(product, stock, item, enabled, runnable));
    }

    @Override
    public void openOrderHistoryDetail(Product2 product, List items) {
        runTransitionGuarded((enabled, runnable) -> doOpenOrderHistoryDetail(product, items, enabled, runnable));
    }

    public void showShop(boolean slide) {
        runTransitionGuarded((enabled, runnable) -> doShowShop(slide, enabled, runnable));
    }

    @Override
    public void openWebView(String url, boolean flag) {
        runTransitionGuarded((enabled, runnable) -> doOpenWebView(url, flag, enabled, runnable));
    }

    public void showMyPage(PointTabHolder tab) {
        runTransitionGuarded((enabled, runnable) -> doShowMyPage(tab, enabled, runnable));
    }

    public void showPointHistory() {
        runTransitionGuarded((enabled, runnable) -> doShowPointHistory(enabled, runnable));
    }

    /**
     * Slides the tab bar in or out over 300 ms, moving by the tab bar height. Any running
     * favourite animation is stopped first so its own tab-bar animation does not overlap this one.
     */
    @Override
    public void setBottomBarVisible(boolean visible) {
        cancelFavAnimation();
        float panelHeight = getResources().getDimensionPixelSize(DimenIds.tab_bar_height);
        // Starts one tab-bar height below its place and ends in place; the end listener makes the
        // bar VISIBLE, which also covers the GONE state set in onCreate.
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, panelHeight, Animation.RELATIVE_TO_SELF, 0.0F);
        slideIn.setDuration(300L);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                tabIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        Animation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, panelHeight);
        slideOut.setDuration(300L);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                tabIndicator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        // Both animations are cancelled before use; showing the bar also re-enables the tab bar
        // when it was disabled.
        slideIn.cancel();
        slideOut.cancel();
        if (visible) {
            tabIndicator.startAnimation(slideIn);
            if (!tabIndicator.getEnable()) {
                tabIndicator.setEnable(true);
            }
        } else {
            tabIndicator.startAnimation(slideOut);
        }
    }

    public void showAccountSettings() {
        runTransitionGuarded((enabled, runnable) -> doShowAccountSettings(enabled, runnable));
    }

    @Override
    public void dismissOverlay() {
        runTransitionGuarded((enabled, runnable) -> doDismissOverlay(enabled, runnable));
    }

    public void showPaymentSettings() {
        runTransitionGuarded((enabled, runnable) -> doShowPaymentSettings(enabled, runnable));
    }

    @Override
    public void openNotice(String noticeId) {
        runTransitionGuarded((enabled, runnable) -> doOpenNotice(noticeId, enabled, runnable));
    }

    public void showResign() {
        runTransitionGuarded((enabled, runnable) -> doShowResign(enabled, runnable));
    }

    @Override
    public void onPageHidden() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    public void showAddressBook() {
        runTransitionGuarded((enabled, runnable) -> doShowAddressBook(enabled, runnable));
    }

    /**
     * Every request code except 7 sets skipNextResume, whatever the result, so returning from a
     * child screen does not trigger the passcode or login check. Request code 8 with RESULT_OK and
     * a non-empty product_id also opens that product's detail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 7) {
            if (requestCode == 8 && resultCode == Activity.RESULT_OK && data != null) {
                String productId = data.getStringExtra("product_id");
                if (productId != null && !productId.isEmpty()) {
                    showProductDetailById(productId);
                }
            }
            skipNextResume = true;
            return;
        }
        // The held account still carries the bounce flag, so the restart logs in afresh.
        BrandRegistry.getInstance().clearCallback();
        restartSplash();
    }

    /**
     * A passcode overlay that is added takes back presses and does nothing. Otherwise back acts
     * only when the top fragment is added and not being removed.
     */
    @Override
    public void onBackPressed() {
        Fragment passcodeFragment = overlayFragment;
        if (passcodeFragment != null && passcodeFragment.isAdded()) {
            return;
        }
        BaseFragment top = peekFragment(getCurrentTabFragment());
        if (top != null && top.isAdded() && !top.isRemoving()) {
            TabIndicator.TabId selectedTabId = tabIndicator.getSelectedTabId();
            BaseFragment tab = (BaseFragment) tabFragments.get(selectedTabId);
            // With more than one screen in the tab's stack, back pops one, except when the top is
            // a notice list or a modal fragment, where back does nothing.
            if (getStackSize(tab) > 1) {
                BaseFragment current = peekFragment(getCurrentTabFragment());
                if (!(current instanceof app.mypage.NoticeListFragment) && !(current instanceof ModalFragment)) {
                    popFragment(tab);
                }
            } else {
                // At a tab's root, back first returns to TOP and shows it with its stack kept;
                // only back at TOP's root reaches the default handling, which leaves the activity.
                TabIndicator.TabId topTab = TabIndicator.TabId.TOP;
                if (selectedTabId != topTab) {
                    tabIndicator.setSelectTabId(topTab);
                    refreshTabUi(getCurrentTabFragment(), false);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrandRegistry.getInstance().setActivity(this);
        // Cleared before the launch intent is read, so only a notice id from this intent can end
        // up pending.
        pendingNoticeId = null;
        // The launch intent goes through the same handling as later intents; this runs before the
        // layout is set, so it must not use views.
        onNewIntent(getIntent());
        if (sessionTracker == null) {
            sessionTracker = SessionTracker.create();
        }
        setContentView(LayoutRes.activity_main);
        setupToolbar();
        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.GONE);
        timeoutTimer = null;
        pendingCount = 0;
        drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        ImageView drawerButtonImage = (ImageView) findViewById(ViewIds.drawer_button_image);
        // The button fades out over 100 ms while the drawer is dragged. It is hidden at once when
        // settling while opened is true, and fades back in over 300 ms when the drawer comes to
        // rest with opened true. onDrawerOpened sets opened and records a screen view; onDrawerClosed
        // clears opened.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            boolean opened = false;

            private void showButton() {
                drawerButtonImage.animate().setDuration(300L).alpha(1.0F).start();
            }

            private void hideButton() {
                drawerButtonImage.animate().setDuration(100L).alpha(0.0F).start();
            }

            @Override
            public void onDrawerStateChanged(int state) {
                if (state != DrawerLayout.STATE_IDLE) {
                    if (state != DrawerLayout.STATE_DRAGGING) {
                        if (state == DrawerLayout.STATE_SETTLING && opened) {
                            drawerButtonImage.setAlpha(0.0F);
                        }
                    } else {
                        hideButton();
                    }
                } else if (opened) {
                    showButton();
                }
            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {}

            @Override
            public void onDrawerOpened(View view) {
                opened = true;
                AppUtils.getRunwayApp(MainActivity.this).trackScreenView("\u30c9\u30ed\u30ef\u30fc\u30e1\u30cb\u30e5\u30fc", false, MainActivity.this);
            }

            @Override
            public void onDrawerClosed(View view) {
                opened = false;
            }
        });
        // The shared top fragment is created only when absent; the other shared tab roots are
        // created fresh on every onCreate.
        if (topFragment == null) {
            topFragment = ShopHomeFragment.newInstance();
        }
        favoriteFragment = FavoriteFragment.newInstance();
        cartFragment = CartFragment.newInstance();
        searchFragment = SearchFragment.newInstance();
        myPageFragment = MyPageFragment.newInstance();
        // Six containers are made, one per tab id including DUMMY; all are added to the tab
        // container at the end of onCreate.
        tabFragments.put(TabIndicator.TabId.TOP, NoticeListFragment.newInstance());
        tabFragments.put(TabIndicator.TabId.FAVORITE, NoticeListFragment.newInstance());
        tabFragments.put(TabIndicator.TabId.CART, NoticeListFragment.newInstance());
        tabFragments.put(TabIndicator.TabId.SEARCH, NoticeListFragment.newInstance());
        tabFragments.put(TabIndicator.TabId.MY_PAGE, NoticeListFragment.newInstance());
        tabFragments.put(TabIndicator.TabId.DUMMY, NoticeListFragment.newInstance());
        tabIndicator = (TabIndicator) findViewById(ViewIds.tab_indicator);
        // The tab bar starts GONE; setBottomBarVisible(true) later slides it in and makes it
        // visible.
        tabIndicator.setVisibility(View.GONE);
        tabIndicator.setOnTabItemSelectListener(new TabIndicator.OnTabItemSelectListener() {
            @Override
            public void onTabSelected(TabIndicator.TabId tabId) {
                // A tab whose stack holds more than its root is just reselected and shown as the
                // user left it; a tab at its root opens its home screen through the matching show
                // method.
                BaseFragment tab = (BaseFragment) tabFragments.get(tabId);
                if (getStackSize(tab) > 1) {
                    tabIndicator.setSelectTabId(tabId);
                    refreshTabUi(getCurrentTabFragment(), false);
                } else {
                    switch (tabId) {
                        case FAVORITE:
                            showFavorites(false);
                            break;
                        case CART:
                            openCart(false);
                            break;
                        case SEARCH:
                            {
                                // When a product list is in the stack of the tab
                                // getCurrentTabFragment returns and the menu button is visible,
                                // selecting SEARCH clicks that menu button instead of opening the
                                // search screen.
                                boolean productListShown = hasFragmentInStack(getCurrentTabFragment(), ProductListFragment.class.getName());
                                View menuButton = getMenuButton();
                                if (productListShown && menuButton.getVisibility() == View.VISIBLE) {
                                    menuButton.callOnClick();
                                    break;
                                }
                                showSearch();
                                break;
                            }
                        case MY_PAGE:
                            showMyPage(new PointTabHolder());
                            break;
                        // TOP and any other tab id fall through to the top screen.
                        default:
                            showTop();
                            break;
                    }
                }
            }

            @Override
            public void onTabReselected(TabIndicator.TabId tabId) {
                // Reselecting a tab cuts its stack to the root and places the root again with a
                // slide to the right; for TOP the top fragment's filter is also reset to
                // not-favourite with no title.
                NoticeListFragment currentTab = getCurrentTabFragment();
                clearStackToRoot(currentTab);
                BaseFragment top = peekFragment(currentTab);
                if (top != null) {
                    replaceChildFragment(currentTab, top, true, AnimationType.SLIDE_RIGHT);
                    if (tabId == TabIndicator.TabId.TOP) {
                        topFragment.applyFilter(Boolean.FALSE, null);
                    }
                }
            }
        });
        for (Map.Entry entry : (Set<Map.Entry>) tabFragments.entrySet()) {
            addFragment(ViewIds.tab_container, (BaseFragment) entry.getValue());
        }
        // Registered here during onCreate, before the activity starts, as the activity result API
        // requires.
        stageUpLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onStageUpResult((ActivityResult) result));
    }

    /**
     * A URI in the intent is either a payment return or a deep link; without one,
     * push-notification extras are read for event logging and for the notice id the top screen
     * shows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            String host = data.getHost();
            // A host starting with "payment" forwards the host to PaymentResultActivity and
            // finishes this activity; any other URI is stored in DeepLinkHolder for later use.
            if (host != null && host.startsWith("payment")) {
                Intent resultIntent = new Intent(getApplication(), PaymentResultActivity.class);
                resultIntent.putExtra("host", host);
                startActivity(resultIntent);
                finish();
                return;
            }
            DeepLinkHolder.getInstance().setUrl(data);
            return;
        }
        BaseBundle extras = intent.getExtras();
        if (extras != null && !extras.keySet().isEmpty()) {
            RunwayChannelApp app = AppUtils.getRunwayApp(this);
            String message = intent.getStringExtra("message");
            String sended = intent.getStringExtra("sended");
            String measurementType = intent.getStringExtra("measurement_type");
            String noticeId = intent.getStringExtra("notice_id");
            // The server is asked for event parameters only when a measurement type is present;
            // the notice id and send value go with the request.
            if (measurementType != null && !measurementType.isEmpty()) {
                // The message is cut to its first 100 characters: a 250-character message is
                // logged as characters 0 to 99, and a null or empty one is left out.
                String shortMessage = message != null && !message.isEmpty()
                        ? message.substring(0, Math.min(message.length(), 100)) : null;
                ShopApi.request("get_push_utm_params", ApiParams.pushUtmParams(noticeId, sended), new ShopApi.ResponseListener() {
                    @Override
                    public void onFailure(String error) {
                        showAlert("Sample Shop", error);
                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // Goes on only when need_event_send is present and equals 1; a
                            // non-number there makes getInt throw, which the catch turns into an
                            // alert and a logged error.
                            if (object.isNull("need_event_send")
                                    || !object.isNull("need_event_send") && object.getInt("need_event_send") != 1) {
                                return;
                            }
                            JSONObject params = object.optJSONObject("params");
                            if (params == null) {
                                return;
                            }
                            Bundle bundle = AppUtils.toBundle(params);
                            if (shortMessage != null) {
                                bundle.putString("message", shortMessage);
                            }
                            if (noticeId != null && !noticeId.isEmpty()) {
                                bundle.putString("notice_id", noticeId);
                            }
                            app.logFirebaseEvent(getString(StringIds.push_open_event), bundle);
                        } catch (Exception e) {
                            showAlert("Sample Shop", e.getMessage());
                            Logger.error(e);
                        }
                    }
                }, false);
            }
            // A non-empty notice id becomes pending for the next sendFormResult and is logged as
            // an opened-from-push event.
            if (noticeId != null && !noticeId.isEmpty()) {
                pendingNoticeId = noticeId;
                app.logAppsFlyerEvent("af_opened_from_push_notification", new HashMap() {
                    {
                        put("af_content_type", "notice_id");
                        put("af_content_id", noticeId);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        // The flag set by onActivityResult is consumed by exactly one resume, which skips the
        // passcode and login logic.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        // The passcode overlay is shown only when the lock is on and a passcode is stored; a
        // code-entry screen on top of the current tab is popped first so it is not left under the
        // overlay.
        if (AppPrefs.isPassCodeLockEnabled() && !AppPrefs.getPassCode().isEmpty()) {
            if (peekFragment(getCurrentTabFragment()) instanceof CodeEntryFragment) {
                popFragment(getCurrentTabFragment());
            }
            overlayFragment = PasscodeFragment.newInstance();
            showFragment(ViewIds.main_container, overlayFragment);
        } else if (startupFragment == null) {
            addHiddenFragment(startupFragment = StartFragment.newInstance());
        } else {
            if (!getCurrentTabFragment().hasNotices()) {
                showSpinner();
            }
            startupFragment.retryLogin(sessionCallback);
        }
    }

    /**
     * Clears the spinner however many loads are pending, so later hideSpinner calls find zero and
     * just clear it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        sessionTracker.stop();
        resetSpinner();
    }

    @Override
    public void openDrawerLayout(View view) {
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void openShopCode() {
        runTransitionGuarded((enabled, runnable) -> doOpenShopCode(enabled, runnable));
    }

    public void showAccountUpdater() {
        runTransitionGuarded((enabled, runnable) -> doShowAccountUpdater(enabled, runnable));
    }

    public void showRunwayPassport() {
        runTransitionGuarded((enabled, runnable) -> doShowRunwayPassport(enabled, runnable));
    }

    @Override
    public void openCouponDetail(PointCouponParser.CouponDetail detail, String url) {
        runTransitionGuarded((enabled, runnable) -> doOpenCouponDetail(detail, url, enabled, runnable));
    }

    public void showProductDetailById(String productId) {
        showProductDetail(ProductDetailRequest.forProductId(productId));
    }

    /**
     * Opens the full-screen image viewer at the given index with a fade-in, request code 2.
     */
    @Override
    public void openFullScreenImages(ArrayList imageUrls, ArrayList modelHeightAndSizes, int index) {
        Intent intent = new Intent(this, ProductDetailFullIScreenImageActivity.class);
        intent.putStringArrayListExtra("image_urls", imageUrls);
        intent.putStringArrayListExtra("model_height_and_sizes", modelHeightAndSizes);
        intent.putExtra("index", index);
        startActivityForResult(intent, 2);
        overridePendingTransition(AnimIds.fade_in, AnimIds.hold);
    }

    public void showProductDetailByCode(String code) {
        showProductDetail(ProductDetailRequest.forCode(code));
    }

    /**
     * Plays the add-to-favourites animation: an image half the view's size lifts from the view,
     * flies toward the tab bar fading out, and the favourite tab then blinks. When the tab bar is
     * hidden it slides in for the flight and slides out afterwards.
     */
    public void startFavAnimation(View view) {
        ImageView favImage = (ImageView) findViewById(ViewIds.fav_animation_image);
        // The image is half the view's width and height; for a 120 by 90 px view it is 60 by 45
        // px.
        float halfWidth = view.getWidth() / 2.0F;
        float halfHeight = view.getHeight() / 2.0F;
        favImage.setLayoutParams(new RelativeLayout.LayoutParams((int) halfWidth, (int) halfHeight));
        favImage.bringToFront();
        TypedValue value = new TypedValue();
        // Action bar height comes from the theme's actionBarSize in pixels, or 0 when the theme
        // does not define it.
        float actionBarHeight = getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
                ? TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics()) : 0.0F;
        float statusBarTop = getStatusBarTop(this);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Starting x adds a quarter of the view's width, which centres the half-width image over
        // the view; starting y subtracts the action bar height and status bar top from the view's
        // screen y.
        float startX = location[0] + view.getWidth() / 4.0F;
        float startY = location[1] - actionBarHeight - statusBarTop;
        favImage.setX(startX);
        favImage.setY(startY);
        // Lift is two thirds of the image height: a 45 px high image rises 30 px.
        float liftedY = startY - halfHeight * 2.0F / 3.0F;
        TabIndicator tabBar = (TabIndicator) findViewById(ViewIds.tab_indicator);
        float panelHeight = getResources().getDimensionPixelSize(DimenIds.tab_bar_height);
        // Tab bar slides up by its height over 200 ms and stays in place (fill after); the
        // slide-out below gets its start offset at the end of this method.
        Animation tabSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, panelHeight, Animation.RELATIVE_TO_SELF, 0.0F);
        tabSlideIn.setDuration(200L);
        tabSlideIn.setFillAfter(true);
        Animation tabSlideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, panelHeight);
        tabSlideOut.setDuration(500L);
        // The tab bar is disabled while this set plays and enabled again when it ends.
        AnimationSet tabBarAnimation = new AnimationSet(true);
        tabBarAnimation.addAnimation(tabSlideIn);
        tabBarAnimation.addAnimation(tabSlideOut);
        tabBarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                tabBar.setEnable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {
                tabBar.setEnable(false);
            }
        });
        AlphaAnimation liftFade = new AlphaAnimation(0.7F, 1.0F);
        TranslateAnimation liftMove = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, liftedY - startY);
        AnimationSet liftSet = new AnimationSet(false);
        liftSet.addAnimation(liftFade);
        liftSet.addAnimation(liftMove);
        liftSet.setDuration(200L);
        liftSet.setFillAfter(true);
        liftSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            // Tab bar animation runs only when the bar is not visible, and the image is made
            // visible as the lift starts.
            @Override
            public void onAnimationStart(Animation animation) {
                if (tabBar.getVisibility() != View.VISIBLE) {
                    tabBar.startAnimation(tabBarAnimation);
                }
                favImage.setVisibility(View.VISIBLE);
            }
        });
        // Target is the centre of the second of five tab slots
        float targetX = DisplayUtil.getDisplaySize(getBaseContext()).x / 5.0F * 4.0F / 3.0F;
        // The flight ends at the tab bar's current y; with a 1080 px wide display, targetX is 1080
        // / 5 * 4 / 3 = 288 px.
        float tabBarY = tabBar.getY();
        float deltaX = targetX - startX;
        float deltaY = tabBarY - liftedY;
        // Flight time is the straight-line distance at 750 per second, in ms, then passed through
        // dpToPx: a distance of 375 gives 500 before scaling.
        int flightDuration = (int) DisplayUtil.dpToPx((int) (Math.sqrt(deltaX * deltaX + deltaY * deltaY) / 750.0 * 1000.0), getBaseContext());
        AlphaAnimation flightFade = new AlphaAnimation(1.0F, 0.0F);
        TranslateAnimation flightMove = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, deltaX, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, deltaY);
        AnimationSet flightSet = new AnimationSet(false);
        flightSet.addAnimation(flightFade);
        flightSet.addAnimation(flightMove);
        flightSet.setDuration(flightDuration);
        // The flight waits 600 ms from the start of the whole set, so it begins after the 200 ms
        // lift.
        flightSet.setStartOffset(600L);
        flightSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                favImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        ImageTextButton favTab = (ImageTextButton) tabBar.findViewById(TabIndicator.TabId.FAVORITE.getResId());
        Animation blinkOut = new AlphaAnimation(1.0F, 0.3F);
        blinkOut.setDuration(150L);
        blinkOut.setFillAfter(true);
        Animation blinkIn = new AlphaAnimation(0.3F, 1.0F);
        blinkIn.setDuration(150L);
        blinkIn.setFillAfter(true);
        blinkIn.setStartOffset(150L);
        AnimationSet blinkSet = new AnimationSet(true);
        blinkSet.addAnimation(blinkOut);
        blinkSet.addAnimation(blinkIn);
        AnimationSet fullSet = new AnimationSet(true);
        fullSet.setInterpolator(new LinearInterpolator());
        fullSet.addAnimation(liftSet);
        fullSet.addAnimation(flightSet);
        fullSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Blinks the favourite tab, 1 to 0.3 and back over 300 ms, only while the image
                // still has an animation attached.
                if (favImage.getAnimation() != null) {
                    favTab.startAnimation(blinkSet);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        // The tab bar slides out 1200 ms after the flight time has passed, so it leaves after the
        // image has reached it.
        tabSlideOut.setStartOffset(flightDuration + 1200);
        favImage.startAnimation(fullSet);
    }

    @Override
    public void onLoginFailure() {
        openLogin(false);
    }

    public void showSelectionList(List list, List modelInfo) {
        runTransitionGuarded((enabled, runnable) -> doShowSelectionList(list, modelInfo, enabled, runnable));
    }

    @Override
    public void unlockDrawer() {
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void showProductList(LoadEvent event) {
        runTransitionGuarded((enabled, runnable) -> doShowProductList(event, enabled, runnable));
    }

    /**
     * Opens the guide page for the URL with request code 1.
     */
    @Override
    public void openGuide(String url) {
        Intent intent = new Intent(this, GuideActivity.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, 1);
        overridePendingTransition(AnimIds.push_in, AnimIds.hold);
    }

    public void showPurchaseHistory(PurchaseHistoryTabLayout.PurchaseHistoryTabType tabType) {
        runTransitionGuarded((enabled, runnable) -> doShowPurchaseHistory(tabType, enabled, runnable));
    }

    /**
     * onPageShown hides the action bar and onPageHidden shows it again; both do nothing without an
     * action bar.
     */
    @Override
    public void onPageShown() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public void showPushSettings() {
        runTransitionGuarded((enabled, runnable) -> doShowPushSettings(enabled, runnable));
    }

    @Override
    public void openCouponList(List list, String appUrl) {
        runTransitionGuarded((enabled, runnable) -> doOpenCouponList(list, appUrl, enabled, runnable));
    }

    public void showSearch() {
        runTransitionGuarded((enabled, runnable) -> doShowSearch(enabled, runnable));
    }

    /**
     * Stops every part of the favourite animation: the image, the tab bar and the favourite tab,
     * then hides the image. The favourite tab is cleared after the image.
     */
    @Override
    public void cancelFavAnimation() {
        ImageView favImage = (ImageView) findViewById(ViewIds.fav_animation_image);
        View tabBar = (TabIndicator) findViewById(ViewIds.tab_indicator);
        View favTab = (ImageTextButton) tabBar.findViewById(TabIndicator.TabId.FAVORITE.getResId());
        favImage.clearAnimation();
        tabBar.clearAnimation();
        favTab.clearAnimation();
        favImage.setVisibility(View.GONE);
    }

    public void showMyPageSection(String section, PointTabHolder tab) {
        runTransitionGuarded((enabled, runnable) -> doShowMyPageSection(tab, section, enabled, runnable));
    }
}
