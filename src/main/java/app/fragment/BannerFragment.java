/*
 * Loads banner data for one of two channels, RC or BRAND, turns the JSON response into a flat list
 * of list items (a title, the banners, a footer) and shows that list in a grid or a vertical list.
 * load() clears earlier state, records the channel, the login flag and brandId, and sends one
 * request. The response handler stores the result in banners and writes true or false under the
 * "event" key of eventResults. checkAllDone then picks the success or failure callback.
 * onCreateView builds the adapter from the stored banners, so the list appears only if a load has
 * already filled them. The scroll offset is saved in onPause and reapplied after the view is
 * recreated.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ShopApi;
import banner.BannerItem;
import banner.BannerListAdapter;
import banner.BannerListFooterItem;
import banner.BrandBannerItem;
import banner.BrandBannerListFooterItem;
import banner.RectangleBannerItem;
import banner.SquareBannerItem;
import banner.TitleItem;
import app.common.JsonUtils;
import app.common.NewsChannel;
import app.config.BrandRegistry;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.fragment2.BaseApiFragment;
import app.fragment2.BaseFragment;
import app.product.Banner;

import com.dranolix.app.msrc.CategoryCatalog;
import com.dranolix.app.msrc.widget.TabIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerFragment extends BaseApiFragment implements BannerListAdapter.BannerClickListener {
    /**
     * Set back to true in onDestroyView; nothing else shown here reads it.
     */
    private boolean animationPending = true;
    private boolean loginRequired;
    /**
     * Maps a request key to its outcome: null while pending, then true or false. checkAllDone
     * reads it.
     */
    private HashMap eventResults = null;
    /**
     * The ready-made item list handed to BannerListAdapter. It is replaced on each successful
     * response and reset to an empty list by resetState.
     */
    private List banners;
    private NewsChannel bannerType;
    private RecyclerView recyclerView;
    private TabIndicator tabIndicator;
    private String brandId;
    /**
     * Vertical scroll offset in pixels, saved in onPause and reapplied by restoreScroll.
     */
    private int scrollY;

    /**
     * Each array slot is read with optJSONObject, so a slot that is not an object reaches
     * Banner.parse as null. Entries that parse to null are dropped. The result is null instead of
     * an empty list, so callers test for null. For example, 3 entries with one that cannot be
     * parsed give a list of 2.
     */
    private List parseBannerList(JSONArray bannerArray) {
        List banners = new ArrayList();

        for(int i = 0; i < bannerArray.length(); ++i) {
            JSONObject bannerJson = bannerArray.optJSONObject(i);
            Banner banner = Banner.parse(bannerJson, new HashMap());
            if (banner != null) {
                banners.add(banner);
            }
        }

        if (banners.isEmpty()) {
            return null;
        } else {
            return banners;
        }
    }

    /**
     * Builds the BRAND item list in one of two modes, chosen by brandId. Every non-null result
     * starts with a BRAND title item and ends with a footer. Null is returned whenever no banner
     * item can be built.
     */
    private List buildBrandList(JSONArray brandArray) {
        if (brandArray == null) {
            return null;
        } else {
            int brandCount = brandArray.length();
            if (brandCount == 0) {
                return null;
            } else {
                List brandList = new ArrayList();
                BrandRegistry brandRegistry = BrandRegistry.getInstance();
                List bannerItems = new ArrayList();
                // A non-empty brandId selects the single-brand view. Only the first array entry is
                // read, and each of its banners becomes its own square item.
                if (this.brandId != null && !this.brandId.isEmpty()) {
                    JSONObject brandJson = brandArray.optJSONObject(0);
                    if (brandJson == null) {
                        return null;
                    } else {
                        JSONArray bannerArray = brandJson.optJSONArray("banner_list");
                        if (bannerArray == null) {
                            return null;
                        } else {
                            List banners = this.parseBannerList(bannerArray);
                            if (banners != null && !banners.isEmpty()) {
                                Iterator iterator = banners.iterator();

                                while(iterator.hasNext()) {
                                    Banner banner = (Banner)iterator.next();
                                    bannerItems.add(SquareBannerItem.create(banner));
                                }

                                if (bannerItems.isEmpty()) {
                                    return null;
                                } else {
                                    // Single-brand mode uses the plain BannerListFooterItem, not
                                    // the brand footer used in the all-brands branch.
                                    brandList.add(TitleItem.create(NewsChannel.BRAND));
                                    brandList.addAll(bannerItems);
                                    brandList.add(BannerListFooterItem.create());
                                    return brandList;
                                }
                            } else {
                                return null;
                            }
                        }
                    }
                } else {
                    // In all-brands mode each usable entry becomes one BrandBannerItem holding all
                    // of its banners. Entries are skipped without error if they are not objects,
                    // lack brand_id, have a code BrandRegistry cannot resolve, or have no parsable
                    // banners. For example, 3 entries with one unknown code give a title, 2 brand
                    // items and a footer: 4 items.
                    for(int i = 0; i < brandCount; ++i) {
                        JSONObject brandJson = brandArray.optJSONObject(i);
                        if (brandJson != null) {
                            String brandCode = JsonUtils.optStringOrNull(brandJson, "brand_id");
                            if (brandCode != null && !brandCode.isEmpty()) {
                                // This local shadows the brandId field. It holds the registry's
                                // resource id for the code, which is passed to BrandBannerItem.
                                Integer brandId = brandRegistry.getResourceIdByCode(brandCode);
                                if (brandId != null) {
                                    JSONArray bannerArray = brandJson.optJSONArray("banner_list");
                                    if (bannerArray != null) {
                                        List banners = this.parseBannerList(bannerArray);
                                        if (banners != null && !banners.isEmpty()) {
                                            bannerItems.add(BrandBannerItem.create(banners, brandId));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (bannerItems.isEmpty()) {
                        return null;
                    } else {
                        brandList.add(TitleItem.create(NewsChannel.BRAND));
                        brandList.addAll(bannerItems);
                        brandList.add(BrandBannerListFooterItem.create());
                        return brandList;
                    }
                }
            }
        }
    }

    /**
     * Builds the RC list. Banners from main_banner_list become rectangle items and those from
     * sub_banner_list become square items. Either array may be missing. Null comes back only when
     * neither yields a banner. For example, 1 main and 4 sub banners give a title, 1 rectangle, 4
     * squares and a footer: 7 items.
     */
    private List buildRcList(JSONObject rootJson) {
        if (rootJson == null) {
            return null;
        } else {
            JSONArray bannerArray = rootJson.optJSONArray("main_banner_list");
            List rectangleBanners = null;
            if (bannerArray != null) {
                rectangleBanners = this.parseBannerList(bannerArray);
            }

            JSONArray bannerArray2 = rootJson.optJSONArray("sub_banner_list");
            List squareBanners = null;
            if (bannerArray2 != null) {
                squareBanners = this.parseBannerList(bannerArray2);
            }

            if (rectangleBanners != null && !rectangleBanners.isEmpty() || squareBanners != null && !squareBanners.isEmpty()) {
                List bannerList = new ArrayList();

                // Order matters for the grid in onCreateView: the title comes first, then
                // full-width rectangles, then squares, then the footer.
                bannerList.add(TitleItem.create(NewsChannel.RC));

                Iterator iterator;
                Banner banner;
                if (rectangleBanners != null) {

                    iterator = rectangleBanners.iterator();
                    while(iterator.hasNext()) {
                        banner = (Banner)iterator.next();
                        bannerList.add(RectangleBannerItem.create(banner));
                    }
                }

                if (squareBanners != null) {
                    iterator = squareBanners.iterator();

                    while(iterator.hasNext()) {
                        banner = (Banner)iterator.next();
                        bannerList.add(SquareBannerItem.create(banner));
                    }
                }

                bannerList.add(BannerListFooterItem.create());
                return bannerList;
            } else {
                return null;
            }
        }
    }

    /**
     * The iid argument is the brandId passed to load. A network failure, a parse exception and an
     * empty list all end in handleError, which records false before the callback runs.
     */
    private void loadBrandBanners(boolean loginRequired, String iid, Runnable callback) {
        this.getBannerBrandDisplay(null, loginRequired, iid, new ShopApi.ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                BannerFragment.this.handleError(errorMessage, callback);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray brandArray = response.optJSONArray("brand_news_list");
                    BannerFragment.this.banners = BannerFragment.this.buildBrandList(brandArray);
                    if (BannerFragment.this.banners != null && !BannerFragment.this.banners.isEmpty()) {
                        BannerFragment.this.handleSuccess(callback);
                    } else {
                        // An empty result is thrown as an exception, so it takes the same catch
                        // path as a parse error and the dialog shows emptyListMessage.
                        throw new Exception(BannerFragment.this.getStringResource(StringRes.emptyListMessage));
                    }
                } catch (Exception e) {
                    BannerFragment.this.handleError(e.getMessage(), callback);
                }

            }
        });
    }

    /**
     * Same flow as loadBrandBanners, but the whole response object is given to buildRcList.
     */
    private void loadRcBanners(Runnable callback) {
        this.getBannerRcDisplay(null, new ShopApi.ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                BannerFragment.this.handleError(errorMessage, callback);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    BannerFragment.this.banners = BannerFragment.this.buildRcList(response);
                    if (BannerFragment.this.banners != null && !BannerFragment.this.banners.isEmpty()) {
                        BannerFragment.this.handleSuccess(callback);
                    } else {
                        throw new Exception(BannerFragment.this.getStringResource(StringRes.emptyListMessage));
                    }
                } catch (Exception e) {
                    BannerFragment.this.handleError(e.getMessage(), callback);
                }

            }
        });
    }

    /**
     * Sets up a single pending "event" entry. A null value there tells checkAllDone that the
     * request has not answered yet. banners becomes an empty list, not null, so a view created
     * before the data arrives shows no adapter.
     */
    private void resetState() {
        this.eventResults = new HashMap() {
            {
                this.put("event", null);
            }
        };
        this.banners = new ArrayList();
        this.bannerType = null;
        this.loginRequired = false;
        this.brandId = null;
    }

    /**
     * Runs after each request finishes. A null result returns without calling either callback. If
     * all results are true, successCallback runs. On the first false, this resets the spinner,
     * clears state and runs failureCallback, so a failed load leaves no stale banners behind.
     */
    private void checkAllDone(Runnable failureCallback, Runnable successCallback) {
        Set resultKeys = this.eventResults.keySet();
        Iterator iterator = resultKeys.iterator();

        Boolean success;
        do {
            if (!iterator.hasNext()) {
                successCallback.run();
                return;
            }

            String key = (String)iterator.next();
            success = (Boolean)this.eventResults.get(key);
            // a missing result means that request has not finished yet
            if (success == null) {
                return;
            }
        } while(success);

        this.resetSpinner();
        this.resetState();
        failureCallback.run();
    }

    private void restoreScroll() {
        // scrollBy takes a relative distance, so the current offset is subtracted from the saved
        // one. For example, saved 600 and current 0 scrolls down 600 pixels. Saved 0 on first
        // display moves nothing.
        this.recyclerView.scrollBy(0, this.scrollY - this.recyclerView.computeVerticalScrollOffset());
    }

    public static BannerFragment newInstance() {
        return new BannerFragment();
    }

    private void handleError(String errorMessage, Runnable callback) {
        // A null or empty message falls back to defaultErrorMessage. The dialog is created before
        // the false result is recorded and the callback runs.
        this.createAlertDialog(null, errorMessage != null && errorMessage.length() != 0 ? errorMessage : this.getStringResource(StringRes.defaultErrorMessage));
        this.eventResults.put("event", false);
        callback.run();
    }

    private void handleSuccess(Runnable callback) {
        this.eventResults.put("event", true);
        callback.run();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // post defers the scroll until the view has been laid out, so computeVerticalScrollOffset
        // reflects the real content.
        this.recyclerView.post(() -> this.restoreScroll());
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    /**
     * The public entry point for a load. Only RC and BRAND are handled; any other channel throws a
     * RuntimeException before any request is sent. Both callbacks are reached only through
     * checkAllDone once the response has been handled.
     */
    public void load(NewsChannel channel, boolean loginRequired, String brandId, Runnable successCallback, Runnable failureCallback) {
        Runnable checkAllDone = () -> this.checkAllDone(failureCallback, successCallback);
        // Runs before the new channel settings are stored, which drops the previous banners and
        // result.
        this.resetState();
        this.bannerType = channel;
        this.loginRequired = loginRequired;
        this.brandId = brandId;
        switch (channel) {
            case RC:
                this.loadRcBanners(checkAllDone);
                break;
            case BRAND:
                this.loadBrandBanners(loginRequired, brandId, checkAllDone);
                break;
            default:
                throw new RuntimeException("定義されていないBannerTypeです。");
        }

    }

    @Override
    public void onClick(Banner banner) {
        this.openNavigationItem(banner, false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // An analytics event is sent each time the view is created, whether or not there are
        // banners to show.
        this.trackEvent("af_list_view", new HashMap() {
            {
                this.put("af_content_type", "campaign_list");
            }
        });
        this.listener.setPageTitle(this.getPageType(), this.getString(StringRes.bannerHeaderTitle));
        View view = inflater.inflate(LayoutRes.fragmentBanner, container, false);
        // The tab indicator belongs to the activity, not to this layout. It is made visible here,
        // and its animation is cleared in onDestroyView.
        this.tabIndicator = (TabIndicator)this.findActivityView(ResourceIds.tabIndicator);
        this.tabIndicator.setVisibility(View.VISIBLE);
        this.recyclerView = (RecyclerView)view.findViewById(ResourceIds.recyclerView);
        this.recyclerView.setItemViewCacheSize(40);
        final Context context = this.getContext();
        // Without a context, or with no banners loaded yet, the view is returned with no adapter
        // or layout manager.
        if (context == null) {
            return view;
        } else if (this.banners != null && !this.banners.isEmpty()) {
            final BannerListAdapter adapter = new BannerListAdapter(context, this.banners, this);
            this.recyclerView.setAdapter(adapter);

            GridLayoutManager.SpanSizeLookup spanSizeLookup;
            GridLayoutManager manager;
            // Both grid layouts use 2 columns. Square items take 1 span and every other item takes
            // both. For example, RC with 1 rectangle and 4 squares gives a full-width title, a
            // full-width rectangle, two rows of two squares, and a full-width footer.
            switch (this.bannerType) {
                case RC:
                    this.openUrl("最新トピックス");

                    manager = new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false);
                    spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            BannerItem.ViewType viewType = BannerItem.ViewType.fromId(adapter.getItemViewType(position));
                            return viewType == BannerItem.ViewType.BANNER_ITEM_SQUARE ? 1 : 2;
                        }
                    };
                    manager.setSpanSizeLookup(spanSizeLookup);
                    this.recyclerView.setLayoutManager(manager);
                    break;
                case BRAND:
                    // brandId is looked up in CategoryCatalog. A match with a non-empty value
                    // gives the grid layout and a label with that value. Otherwise, including when
                    // brandId is null, a single-column linear list is used.
                    CategoryCatalog categoryCatalog = CategoryCatalog.getInstance();
                    CategoryCatalog.MapEntry categoryEntry = categoryCatalog.findMapEntryByKey(this.brandId);
                    String urlInfo;
                    if (categoryEntry != null && !categoryEntry.value.isEmpty()) {
                        this.openUrl(String.format(Locale.US, "ブランドニュース:%s", categoryEntry.value));
                        manager = new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false);
                        spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                BannerItem.ViewType viewType = BannerItem.ViewType.fromId(adapter.getItemViewType(position));
                                return viewType == BannerItem.ViewType.BANNER_ITEM_SQUARE ? 1 : 2;
                            }
                        };
                        manager.setSpanSizeLookup(spanSizeLookup);
                        this.recyclerView.setLayoutManager(manager);
                    } else {
                        // The label text depends on the loginRequired flag stored by load.
                        if (this.loginRequired) {
                            urlInfo = "お気に入りブランド";
                        } else {
                            urlInfo = "ALL";
                        }

                        this.openUrl(String.format(Locale.US, "ブランドニュース:%s", urlInfo));
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                        this.recyclerView.setLayoutManager(linearLayoutManager);
                    }
                default:
                    return view;
            }
            return view;
        } else {
            return view;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment instance keeps this field after its view is destroyed, so restoreScroll can
        // use it when the view is created again.
        this.scrollY = this.recyclerView.computeVerticalScrollOffset();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // tabIndicator is null if onCreateView never ran.
        if (this.tabIndicator != null) {
            this.tabIndicator.clearAnimation();
            this.animationPending = true;
        }

    }
}
