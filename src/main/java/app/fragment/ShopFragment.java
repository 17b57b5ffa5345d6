/*
 * Builds the shop top screen and turns its clicks into navigation through the main activity.
 * loadBrands fetches and parses the brand data into brandList, and onCreateView should run after
 * it succeeds, because both the main list adapter and the category list read brandList when the
 * view is created. A top tab bar slides a brand icon panel or a category list panel in and out, or
 * starts a favorites search. Banner, product, section, category and brand icon clicks build query
 * maps for product lists or open product details. The shared flags barVisible and filterVisible
 * connect the scroll listener, the layout callbacks and onPause, so the bottom bar and filter
 * label only change on real state changes.
 */
package app.fragment;

import app.common.DisplayUtil;
import app.common.HeightAnimation;
import app.common.ListingType;

import app.ui.category.CategoryAdapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ShopApi;

import com.dranolix.app.msrc.CategoryCatalog;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.util.PreLoadLinearLayoutManager;
import com.dranolix.app.msrc.widget.TabIndicator;
import com.dranolix.app.msrc.widget.TopTabLayout;

import app.product.BrandList;
import app.product.Banner;
import app.product.Category;
import app.product.Product;

import app.fragment2.BaseFragment;
import app.fragment2.ProductWishlistBase;

import app.config.BrandRegistry;
import app.config.DimenIds;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;

import app.destination.LoadEvent;

import lorlaza.ui.LorlaZaAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ShopFragment extends ProductWishlistBase implements CategoryAdapter.AdapterListener, LorlaZaAdapter.Listener {

  // --- Fields ---

  private final int panelOffset;

  /**
   * Height of the tab indicator, recorded after its first layout. It stays 0 until then, which
   * makes the scroll threshold 0, so any nonzero accumulated scroll toggles the bar.
   */
  private int scrollRange;

  /**
   * Found in the activity's view hierarchy rather than this fragment's root. It is null until
   * setupTabIndicator runs, which is why onPause checks it.
   */
  private TabIndicator tabIndicator;

  private TopTabLayout topTabLayout;

  /**
   * Records whether the bottom bar was last asked to show, so setBottomBarVisible is only called
   * when the wanted state differs.
   */
  private boolean barVisible;

  /**
   * True only until the first setupBannerLayout call: the first view fades the filter label in,
   * and later views hide it.
   */
  private boolean firstLayout;

  private ConstraintLayout brandPanel;

  private ConstraintLayout categoryPanel;

  /**
   * Becomes true only when the label's fade-in ends. It gates label clicks and the single fade-out
   * on the first scroll after that.
   */
  private boolean filterVisible;

  /**
   * Set by a successful loadBrands; null before that or when parsing yields null.
   */
  private BrandList brandList;

  /**
   * Maps each brand code to the view id of its icon. Keys are looked up in the catalog on click
   * and values locate the icon views in setupIconButtons.
   */
  private final Map iconIdByKey;

  // --- Lifecycle methods ---

  /**
   * Constructor
   */
  public ShopFragment() {
    this.panelOffset = getAppResources().getDimensionPixelSize(DimenIds.brandPanelOffset);
    this.barVisible = true;
    this.firstLayout = true;
    this.filterVisible = false;
    // Anonymous HashMap subclass filled by an instance initializer with 18 code-to-id pairs.
    // Iteration order is unspecified, which does not matter because each icon gets its own
    // listener.
    this.iconIdByKey = new HashMap<String, Integer>() {
      {
        put(BrandRegistry.CODE_MK000, ResourceIds.brandIconMk000);
        put(BrandRegistry.CODE_MK010, ResourceIds.brandIconMk010);
        put(BrandRegistry.CODE_MK020, ResourceIds.brandIconMk020);
        put(BrandRegistry.CODE_MK040, ResourceIds.brandIconMk040);
        put(BrandRegistry.CODE_MK110, ResourceIds.brandIconMk110);
        put(BrandRegistry.CODE_MK030, ResourceIds.brandIconMk030);
        put(BrandRegistry.CODE_MK070, ResourceIds.brandIconMk070);
        put(BrandRegistry.CODE_MK080, ResourceIds.brandIconMk080);
        put(BrandRegistry.CODE_MK150, ResourceIds.brandIconMk150);
        put(BrandRegistry.CODE_MK280, ResourceIds.brandIconMk280);
        put(BrandRegistry.CODE_MK370, ResourceIds.brandIconMk370);
        put(BrandRegistry.CODE_MK340, ResourceIds.brandIconMk340);
        put(BrandRegistry.CODE_MK140, ResourceIds.brandIconMk140);
        put(BrandRegistry.CODE_MK170, ResourceIds.brandIconMk170);
        put(BrandRegistry.CODE_MK510, ResourceIds.brandIconMk510);
        put(BrandRegistry.CODE_MK520, ResourceIds.brandIconMk520);
        put(BrandRegistry.CODE_MK120, ResourceIds.brandIconMk120);
        put(BrandRegistry.CODE_MK590, ResourceIds.brandIconMk590);
      }
    };
  }

  /**
   * Method
   */
  private void slideForTab(TopTabLayout.TopTabId tabId) {

    // Both panel tabs only ever slide their panel out here; FAVORITE has no panel, so the switch
    // ignores it.
    switch (tabId) {
      case BRAND: {
        ShopFragment.this.slideOutPanel(this.brandPanel);
        break;
      }
      case CATEGORY: {
        ShopFragment.this.slideOutPanel(this.categoryPanel);
        break;
      }
    }
  }

  /**
   * Method
   */
  private void slideOutPanel(View panel) {
    int top = panel.getHeight();
    // Slide-out passes the negated current height and the height. For a 300px panel that is (-300,
    // 300).
    Animation animation = new HeightAnimation(panel, -top, top);
    animation.setDuration(300);
    panel.startAnimation(animation);
  }

  /**
   * Method
   */
  private void slideInPanel(View panel, int top) {
    int bottom = panel.getHeight();
    // Slide-in passes the target top minus the current height. With top 40 and height 300 the call
    // is (-260, 300).
    Animation animation = new HeightAnimation(panel, top - bottom, bottom);
    animation.setDuration(300);
    panel.startAnimation(animation);
  }

  /**
   * Static factory method
   */
  public static ShopFragment newInstance() {
    // No arguments bundle is attached; all state comes from later calls such as loadBrands.
    ShopFragment fragment = new ShopFragment();
    return fragment;
  }

  /**
   * OnClick
   */
  private void onFilterClick(View view) {
    ShopFragment target = this;
    // The header button wired in setupFilterButton navigates back through the listener.
    target.listener.navigateBack();
  }

  /**
   * OnClick
   */
  private void onFilterLabelClick(View view) {
    ShopFragment target = this;
    // Clicks are ignored while the label is fading in and after the first scroll has faded it out.
    if (!target.filterVisible) {
      return;
    }
    target.listener.openSearch();
  }

  /**
   * OnClick
   */
  private void onIconClick(Map.Entry entry, View view) {

    ShopFragment target = this;
    // The panel closes and the brand tab is unchecked before any checks, so both happen even when
    // navigation is later abandoned.
    target.slideOutPanel(target.brandPanel);
    target.topTabLayout.uncheckTab(TopTabLayout.TopTabId.BRAND);

    MainActivity activity = target.getMainActivity();
    if (activity == null) {
      return;
    }

    String brandKey = (String)entry.getKey();
    CategoryCatalog catalog = CategoryCatalog.getInstance();
    // A brand code missing from the catalog, or one whose value is empty, stops navigation without
    // a message. The value becomes the product list title.
    CategoryCatalog.MapEntry mapEntry = catalog.findMapEntryByKey(brandKey);
    if (mapEntry == null ||
        mapEntry.value.isEmpty()) {
      return;
    }

    LoadEvent event = LoadEvent.fromMap(new BrandQueryMap(brandKey),
        mapEntry.value);

    activity.showProductList(event);
  }

  /**
   * Method
   */
  private void slideBrandPanelIn() {
    ShopFragment target = this;
    // Unlike the category panel, the brand panel's target top does not depend on the layout.
    target.slideInPanel(target.brandPanel, target.panelOffset);
  }

  /**
   * Method
   */
  private void slideCategoryPanelIn() {
    ShopFragment target = this;
    int bottom = target.categoryPanel.getHeight();
    // The target top is the gap between the tab layout's bottom and the indicator's top. With
    // indicator top 1700 and tab bottom 300 it is 1400, and a 200px panel gives (1200, 200).
    int top = target.tabIndicator.getTop() - target.topTabLayout.getBottom();
    Animation animation = new HeightAnimation(target.categoryPanel, top - bottom, bottom);
    animation.setDuration(300);
    target.categoryPanel.startAnimation(animation);
  }

  /**
   * Method
   */
  private void searchFavorites() {

    ShopFragment target = this;
    // Favorites is an action rather than a panel, so its tab is unchecked at once.
    target.topTabLayout.uncheckTab(TopTabLayout.TopTabId.FAVORITE);
    // Before brands load nothing happens. An empty brand list shows the fixed alert instead of an
    // empty result.
    if (target.brandList == null) {
      return;
    }
    else
    if (target.brandList.getBrands().isEmpty()) {
      String text = "お気に入りブランドが登録されていません。";
      target.createAlertDialog(null, text);
      return;
    }

    MainActivity activity = target.getMainActivity();
    if (activity == null) {
      return;
    }

    String title = "お気に入りブランド";
    // Query flags for outlet, in-stock and favorite items, sorted by the recommend rank. The fixed
    // string is the list title.
    LoadEvent event = LoadEvent.fromMap(new HashMap<String, String>() {
        {
          put("outlet", "1");
          put("in_stock", "1");
          put("favorite", "1");
          put("sort", "recommend_rank_desc");
        }
      }, title);

    activity.showProductList(event);
  }

  /**
   * Method
   */
  private void setupFilterButton() {

    ShopFragment target = this;
    String title = null;
    // A null title is passed together with this fragment's page type.
    target.listener.setPageTitle(target.getPageType(), title);
    ImageButton filterButton = target.listener.getBackButton();

    // The activity's shared back button gets this screen's icon, and its click handler is
    // replaced.
    filterButton.setImageResource(IdRes.headerButtonIcon);
    filterButton.setOnClickListener(null);
    filterButton
        .setOnClickListener(
          v -> {
            target.onFilterClick(v);
          });
  }

  /**
   * Method
   */
  private void setupBannerLayout(Context context, TextView filterButton) {

    ShopFragment target = this;
    Point metrics = DisplayUtil.getDisplaySize(context);
    float offset = DisplayUtil.dpToPx(43.5f, context);
    int space = metrics.x;
    // Integer arithmetic runs before the float subtraction. On a 1080px-wide screen at density 3,
    // 1080*3/10 = 324 and 324 - 130.5 = 193.5, which the cast cuts to a 193px right margin.
    float width = (space * 3 / 10 - offset);
    ViewGroup.LayoutParams baseLayout = filterButton.getLayoutParams();
    ConstraintLayout.LayoutParams buttonLayout = (ConstraintLayout.LayoutParams)baseLayout;
    buttonLayout.rightMargin = (int)width;

    if (this.firstLayout) {
      this.firstLayout = false;
      // The fade waits for a global layout so it starts once the label has been measured and
      // placed.
      ViewTreeObserver observer = filterButton.getViewTreeObserver();
      observer.addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {

            // --- Method ---

            /**
             * Method
             */
            private void showFilter() {
              ShopFragment.this.filterVisible = true;
            }

            // --- Event ---

            /**
             * OnGlobalLayout
             */
            @Override
            public void onGlobalLayout() {
              ViewTreeObserver observer = filterButton.getViewTreeObserver();
              // Removing the listener straight away makes the fade run only once even though
              // layouts repeat.
              observer.removeOnGlobalLayoutListener(this);
              ViewPropertyAnimator animator = filterButton.animate();
              // A 500ms delay and a 300ms fade to full opacity; filterVisible only becomes true in
              // the end action, so clicks during the fade are ignored.
              animator.setStartDelay(500).setDuration(300).alpha(1f)
                  .withEndAction(
                    () -> {
                      this.showFilter();
                    })
                  .start();
            }

          });
    }
    else {
      // Views created after the first are given no fade and the label is hidden outright.
      filterButton.setVisibility(View.GONE);
    }

    filterButton
        .setOnClickListener(
          v -> {
            target.onFilterLabelClick(v);
          });

  }

  /**
   * Method
   */
  private void setupTabIndicator() {

    ShopFragment target = this;
    // Every new view starts with the bar treated as visible, matching the state onPause restores.
    target.barVisible = true;
    TabIndicator tabIndicator = (TabIndicator) target.findActivityView(ResourceIds.tabIndicator);
    target.tabIndicator = tabIndicator;
    tabIndicator.setVisibility(View.VISIBLE);
    ViewTreeObserver panelObserver = tabIndicator.getViewTreeObserver();
    panelObserver.addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {

          // --- Event ---

          /**
           * OnGlobalLayout
           */
          @Override
          public void onGlobalLayout() {
            TabIndicator tabIndicator = ShopFragment.this.tabIndicator;
            ViewTreeObserver observer = tabIndicator.getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(this);
            // Measured once. It is the base of the scroll threshold in the list's scroll listener.
            ShopFragment.this.scrollRange = ShopFragment.this.tabIndicator.getHeight();
          }

        });

  }

  /**
   * Method
   */
  private void setupTopTabs(View rootView) {

    ShopFragment target = this;
    TopTabLayout tabLayout = rootView.findViewById(ResourceIds.topTabLayout);
    target.topTabLayout = tabLayout;
    tabLayout.setOnSelectListener(
        new TopTabLayout.OnSelectListener() {

          // --- Event ---

          /**
           * Method
           */
          @Override
          public void onTabSelected(TopTabLayout.TopTabId tabId) {
            // This callback only ever slides the given tab's panel out.
            ShopFragment.this.slideForTab(tabId);
          }

          /**
           * Method
           */
          @Override
          public void onTabChanged(TopTabLayout.TopTabId previous, TopTabLayout.TopTabId tabId) {

            // The previously checked tab's panel is closed before the new tab acts; this is
            // skipped when previous is null.
            if (previous != null) {
              ShopFragment.this.slideForTab(previous);
            }

            switch (tabId) {

              case BRAND: {
                ShopFragment.this.slideBrandPanelIn();
                break;
              }

              case CATEGORY: {
                ShopFragment.this.slideCategoryPanelIn();
                break;
              }

              case FAVORITE: {
                ShopFragment.this.searchFavorites();
                break;
              }

            }

          }

        });

  }

  /**
   * Method
   */
  private void setupIconButtons(View rootView) {

    ShopFragment target = this;
    ConstraintLayout brandPanel = rootView.findViewById(ResourceIds.brandPanel);
    target.brandPanel = brandPanel;

    Set<Map.Entry<String, Integer>> entries = target.iconIdByKey.entrySet();
    // Each lambda captures its own entry, so a click knows its brand code without reading the view
    // id back.
    for (Map.Entry entry : entries) {

      int buttonId = ((Integer)entry.getValue()).intValue();
      ImageView button = rootView.findViewById(buttonId);
      button
          .setOnClickListener(
              v -> {
                target.onIconClick(entry, v);
              });
    }

  }

  /**
   * Method
   */
  private void setupCategoryList(View rootView, Context context) {

    ShopFragment target = this;
    ConstraintLayout panel = rootView.findViewById(ResourceIds.categoryPanel);
    target.categoryPanel = panel;

    RecyclerView recyclerView = rootView.findViewById(ResourceIds.categoryList);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    CategoryAdapter adapter = new CategoryAdapter(context, target);
    recyclerView.setAdapter(adapter);

    // Categories are only filled when brands loaded before view creation; otherwise the list stays
    // empty.
    if (target.brandList != null) {
      BrandList brands = target.brandList;
      List items = brands.getCategories();
      adapter.setCategories(items, false, null);
    }

  }

  /**
   * Accessor
   */
  @Override
  protected BaseFragment.ImageLayout getPageType() {
    return BaseFragment.ImageLayout.LEFT_CENTER_IMAGE_TYPE;
  }

  /**
   * Method
   */
  public void loadBrands(Runnable successCallback, Runnable failureCallback) {

    ShopFragment target = this;
    ShopApi.ResponseListener listener = new ShopApi.ResponseListener() {

      // --- Event ---

      /**
       * Method
       */
      @Override
      public void onSuccess(JSONObject responseBody) {
        try {
          // A null parse result is turned into an exception with a fixed message so the catch
          // block handles both paths.
          ShopFragment.this.brandList = BrandList.fromJson(responseBody);
          if (ShopFragment.this.brandList == null) {
            String error = "アウトレットの情報取得に失敗しました。";
            throw new Exception(error);
          }

          // The inherited flag is set only on a successful parse.
          ShopFragment.this.highlighted = true;

          // successCallback runs inside the try, so an exception it throws also shows an alert and
          // then calls failureCallback.
          successCallback.run();
        }
        catch (Exception ex) {
          String error = ex.getMessage();
          // A null or empty message falls back to the default error string resource.
          if (error == null ||
              error.length() == 0) {
            int resourceId = StringRes.defaultErrorMessage;
            error = target.getStringResource(resourceId);
          }

          String title = null;
          target.createAlertDialog(title, error);

          failureCallback.run();
        }

      }

      /**
       * Method
       */
      @Override
      public void onFailure(String error) {
        // Transport failures use the same fallback and alert as parse failures, then call
        // failureCallback.
        if (error == null ||
            error.length() == 0) {
          int resourceId = StringRes.defaultErrorMessage;
          error = target.getStringResource(resourceId);
        }

        String title = null;
        target.createAlertDialog(title, error);

        failureCallback.run();
      }

    };

    // The request starts here and its result arrives only through the listener above.
    target.getTopDisplay(listener);
  }

  /**
   * Lifecycle
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

    ShopFragment target = this;

    String pageName = "ALLトップ";
    ShopFragment.this.openUrl(pageName);

    // These two run before inflation because they touch activity-level views, the header button
    // and the tab indicator, rather than the new root.
    setupFilterButton();
    setupTabIndicator();

    int resourceId = LayoutRes.lorlaZa;
    View rootView = inflater.inflate(resourceId, parent, false);
    Context context = rootView.getContext();

    resourceId = ResourceIds.filterLabel;
    TextView filterButton = rootView.findViewById(resourceId);

    setupBannerLayout(context, filterButton);

    resourceId = ResourceIds.lorlaZaList;
    RecyclerView recyclerView = rootView.findViewById(resourceId);
    PreLoadLinearLayoutManager layoutManager = new PreLoadLinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {

          // --- Field ---

          private int accumulatedScroll = 0;

          // --- Method ---

          /**
           * Method
           */
          @Override
          public void onScrolled(RecyclerView view, int dx, int dy) {

            // Each scroll event first handles the label, then adjusts the bottom bar.
            super.onScrolled(view, dx, dy);

            // for FilterButton
            if (ShopFragment.this.filterVisible) {
              // The flag is cleared before the fade, so only the first scroll after fade-in hides
              // the label, ending with it GONE.
              ShopFragment.this.filterVisible = false;

              ViewPropertyAnimator animator = filterButton.animate();
              Runnable endAction = () -> hideView(filterButton);
              animator.setDuration(300).alpha(0f).withEndAction(endAction).start();
            }

            // for BottomBar with Scrolling
            int screenCount = view.getChildCount();
            int totalCount = layoutManager.getItemCount();
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            // dy is negated so that scrolling back toward the top counts as positive and tends to
            // show the bar.
            this.handleScroll(firstIndex, screenCount, totalCount, -dy);
          }

          /**
           * Method
           */
          private static void hideView(TextView view) {
            view.setVisibility(View.GONE);
          }

          /**
           * Method
           */
          private void handleScroll(int firstIndex, int screenCount, int totalCount, int scroll) {

            int value = this.accumulatedScroll;
            // A change of direction throws away the previous total. With a total of 30 and a
            // scroll of -10, it resets to 0 and becomes -10.
            if (value > 0 && scroll < 0 ||
                value < 0 && scroll > 0) {
              this.accumulatedScroll = 0;
            }
            this.accumulatedScroll += scroll;
            if (this.accumulatedScroll == 0) {
              return;
            }

            // The threshold is an eighth of the indicator height: 160 gives 20, so a total of -25
            // hides the bar and resets it. Heights under 8 give 0.
            int range = ShopFragment.this.scrollRange / 8;
            if (this.accumulatedScroll > range) {
              if (!ShopFragment.this.barVisible) {
                ShopFragment.this.listener.setBottomBarVisible(true);
                ShopFragment.this.barVisible = true;
              }
              this.accumulatedScroll = 0;
            }
            else
            if (this.accumulatedScroll < -range) {
              if (ShopFragment.this.barVisible) {
                ShopFragment.this.listener.setBottomBarVisible(false);
                ShopFragment.this.barVisible = false;
              }
              this.accumulatedScroll = 0;
            }

            // When the first visible index equals the item count minus the attached child count,
            // the tail of the list is showing. For example, 50 items with 6 children gives index
            // 44, which forces the bar visible.
            if (totalCount - screenCount == firstIndex) {
              if (!ShopFragment.this.barVisible) {
                ShopFragment.this.listener.setBottomBarVisible(true);
                ShopFragment.this.barVisible = true;
              }
              this.accumulatedScroll = 0;
            }
          }

        });

    // The adapter gets brandList as it stands now, which is null if loadBrands has not yet
    // succeeded.
    LorlaZaAdapter adapter = new LorlaZaAdapter(context, target.brandList, target);
    recyclerView.setAdapter(adapter);
    recyclerView.setItemViewCacheSize(20);

    // These store topTabLayout, brandPanel and categoryPanel, which the slide methods and tab
    // callbacks dereference later.
    setupTopTabs(rootView);
    setupIconButtons(rootView);
    setupCategoryList(rootView, context);

    return rootView;
  }

  /**
   * Adapter.Listener
   */
  @Override
  public void onBannerClick(Banner banner) {

    ShopFragment target = this;
    boolean hasToken = true;
    // Banners always open with the token flag set to true.
    target.openNavigationItem(banner, hasToken);
  }

  /**
   * Adapter.Listener
   */
  @Override
  public void onProductClick(Product product) {
    ShopFragment target = this;
    MainActivity activity = target.getMainActivity();
    if (activity == null) {
      return;
    }

    String productId = product.getProductId();
    // Only the product id is passed on; the activity opens the detail from it.
    activity.showProductDetailById(productId);
  }

  /**
   * Adapter.Listener
   */
  @Override
  public void onSectionClick(ListingType listingType) {
    ShopFragment target = this;
    MainActivity activity = target.getMainActivity();
    if (activity == null) {
      return;
    }

    // Section lists add the listing type's slug and sort key to the common outlet and in-stock
    // flags, titled with its display name.
    LoadEvent event = LoadEvent.fromMap(new HashMap<String, String>() {
        {
          put("outlet", "1");
          put("in_stock", "1");
          put("top_view_all", listingType.getSlug());
          put("sort", listingType.getSortKey());
        }
      }, listingType.getDisplayName());

    activity.showProductList(event);
  }

  /**
   * Fragment
   */
  @Override
  public void onPause() {

    super.onPause();
    // If onCreateView never ran, there is no indicator or bar state to restore.
    if (this.tabIndicator == null) {
      return;
    }
    // Stops any running animation on the indicator before the bar state is reset.
    this.tabIndicator.clearAnimation();
    // The bar is shown again, matching the state set up in setupTabIndicator.
    if (!this.barVisible) {
      this.listener.setBottomBarVisible(true);
    }
    this.barVisible = true;
  }

  /**
   * Adapter.Listener
   */
  @Override
  public void onCategoryClick(Category category, boolean isFavorite) {
    ShopFragment target = this;
    MainActivity activity = target.getMainActivity();
    if (activity == null) {
      return;
    }

    String title;
    String categoryId;
    // A null category means all items: the fixed title is used and no category key is added.
    if (category == null) {
      title = "すべてのアイテム";
      categoryId = null;
    }
    else {
      title = category.getName();
      categoryId = category.getId();
    }

    LoadEvent event = LoadEvent.fromMap(new HashMap<String, String>() {
        {
          put("outlet", "1");
          put("in_stock", "1");
          if (categoryId != null) {
            put("category", categoryId);
          }
          // The favorite flag narrows the list to favorited brands when the adapter reports it.
          if (isFavorite) {
            put("favorite", "1");
          }
        }
      }, title);

    activity.showProductList(event);
  }

  //#######################################################################
  class BrandQueryMap extends HashMap<String, String> {

    // --- Field ---

    private final String brand;

    // --- Lifecycle ---

    /**
     * Constructor
     */
    public BrandQueryMap(String brand) {
      // Query map for a single-brand product list. The brand goes under the array-style key
      // brands[0], next to the same outlet, in-stock and sort flags used for favorites.
      this.brand = brand;

      put("outlet", "1");
      put("in_stock", "1");
      put("brands[0]", this.brand);
      put("sort", "recommend_rank_desc");
    }

  }

}
// end of class
