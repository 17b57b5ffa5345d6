/*
 * Builds and serves the rows of the top list: buildItems turns a BrandHomeData into an ordered
 * list of row models, and the RecyclerView callbacks map each row to its view type, holder and
 * bind call. The constructor builds the general layout with banners and reviews, while setData
 * rebuilds the list for a favorites view or a single brand. Row order comes only from buildItems,
 * and most sections are a header, a content row and a view-all row whose action calls back into
 * TopAdapterListener. The items list is the only mutable state and is replaced wholesale on each
 * build.
 */
package app.coordinate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.CategoryCatalog;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout.Tab;

import app.common.ListingType;
import app.product.Banner;
import app.product.BrandHomeData;
import app.product.BrandSearchSection;
import app.product.Product;
import app.product.ProductReview;
import app.snap.Member;
import app.snap.Snap;

import java.util.ArrayList;
import java.util.List;

/**
 * TOPレイアウト生成のためのヘルパークラスです。
 */
public class TopAdapter extends RecyclerView.Adapter {

    /**
     * Created once from the constructor's context and reused for every inflate in
     * onCreateViewHolder.
     */
    private LayoutInflater inflater;
    /**
     * Raw list of TopItem; every read casts its elements, and buildItems always returns a non-null
     * list, so getItemCount never sees null.
     */
    private List items;

    public TopAdapter(Context context,
                      TopAdapterListener listener,
                      BrandHomeData data,
                      Tab defaultTab) {
        inflater = LayoutInflater.from(context);
        // The constructor uses favorite false and a null brand id, which turns on the banners, the
        // reviews and the live row.
        items = buildItems(data, false, null,
                defaultTab, listener);
    }

    /**
     * Adds a header, a product grid and a view-all row for each section that has results, skipping
     * sections whose results are null or empty. The header title is prefix plus the section title,
     * and the view-all action reports the section's position, sort, title and category ids. For
     * example three sections where the second has an empty result list add six rows.
     */
    private static void addSectionItems(TopAdapterListener listener,
                                        List sectionResults,
                                        List combinedItems,
                                        String prefix) {
        for (Object value : sectionResults) {
            BrandSearchSection section = (BrandSearchSection) value;
            List products = section.getResults();
            if (products == null) continue;
            if (products.isEmpty()) continue;

            HeaderItem header = new HeaderItem(prefix + section.getTitle(),
                    section.getSubTitle());
            combinedItems.add(header);

            ProductItem product = new ProductItem(products,
                    listener::onProductClick);
            combinedItems.add(product);

            // The lambda captures this section, so each view-all row reports its own section when
            // clicked.
            ViewAllItem viewAll = new ViewAllItem(() -> {
                rebuildSection(listener, section);
            });
            combinedItems.add(viewAll);
        }
    }

    /**
     * Returns rows in a fixed order: banners, brand news, then for new arrivals, re-arrivals,
     * pre-orders, sales, reviews, ranking and staff coordinates the search-result sections first
     * and their own section after, then the live row and a footer. A null data gives an empty list
     * with no footer. Each list-driven section appears only when its list is non-null; an empty
     * but non-null list still adds its header and view-all row.
     */
    private List buildItems(BrandHomeData data,
                            boolean favorite,
                            String brandId,
                            Tab defaultTab,
                            TopAdapterListener listener) {
        List combinedItems = new ArrayList();
        if (data == null) return combinedItems;

        // True only for the general view, with favorite false and no brand id; only then can the
        // main and sub banners and the review carousel appear, and the live row is always added.
        boolean includeBannerAndReview =
                (!favorite) && (brandId == null);
        if (includeBannerAndReview) {
            List mainBanners = data.getMainBanners();
            if (mainBanners != null) {
                MainBannerItem banner = new MainBannerItem(mainBanners,
                        listener::onBannerClick);
                combinedItems.add(banner);
            }
            List subBanners = data.getSubBanners();
            if (subBanners != null) {
                SubBannerItem banner = new SubBannerItem(subBanners,
                        listener::onBannerClick);
                combinedItems.add(banner);
            }
            // One view-all row follows the banners when either list is present; it calls
            // onFavoriteMore.
            if (mainBanners != null || subBanners != null) {
                ViewAllItem banner = new ViewAllItem(listener::onFavoriteMore);
                combinedItems.add(banner);
            }
        }

        // Every header title built below starts with this prefix, so in the favorites view
        // "RANKING" becomes "FAVORITE RANKING".
        String prefix;
        if (favorite) {
            prefix = "FAVORITE ";
        } else {
            prefix = "";
        }
        List brandNews = data.getBrandNews();
        if (brandNews != null) {
            String subTitle = "見逃し厳禁！ブランドのお得な最新トピックス";
            HeaderItem header = new HeaderItem(prefix + "BRAND NEWS", subTitle);
            combinedItems.add(header);

            BrandBannerItem brandNewsItem = new BrandBannerItem(brandNews, listener::onBannerClick);
            combinedItems.add(brandNewsItem);
            ViewAllItem viewAll = new ViewAllItem(() -> {
                listener.onBrandMore();
            });
            combinedItems.add(viewAll);

        }

        List overNewArrivals = data.getOverNewArrivals();
        // Each search-result group is placed just before its matching fixed section, keeping the
        // order of the data's list.
        if (overNewArrivals != null)
            addSectionItems(listener, overNewArrivals, combinedItems, prefix);

        List newArrivals = data.getNewArrivals();
        if (newArrivals != null) {
            String subTitle = "新作続々！本日発売の最新アイテム";
            HeaderItem header = new HeaderItem(prefix + "NEW ARRIVAL", subTitle);
            combinedItems.add(header);

            ProductItem product = new ProductItem(newArrivals, listener::onProductClick);
            combinedItems.add(product);

            ViewAllItem viewAll = new ViewAllItem(() -> {
                requestNewArrival(listener);
            });
            combinedItems.add(viewAll);
        }

        List overReArrivals = data.getOverReArrivals();
        if (overReArrivals != null)
            addSectionItems(listener, overReArrivals, combinedItems, prefix);

        List reArrivals = data.getReArrivals();
        if (reArrivals != null) {
            String subTitle = "好評につき再入荷！数量限定人気アイテム";
            HeaderItem header = new HeaderItem(prefix + "RE ARRIVAL", subTitle);
            combinedItems.add(header);

            ProductItem product = new ProductItem(reArrivals, listener::onProductClick);
            combinedItems.add(product);

            ViewAllItem viewAll = new ViewAllItem(() -> {
                requestReArrival(listener);
            });
            combinedItems.add(viewAll);
        }

        List overPreOrders = data.getOverPreOrders();
        if (overPreOrders != null)
            addSectionItems(listener, overPreOrders, combinedItems, prefix);

        List preOrders = data.getPreOrders();
        if (preOrders != null) {
            String subTitle = "確実にゲット！季節先取り予約アイテム";
            HeaderItem header = new HeaderItem(prefix + "PRE ORDER", subTitle);
            combinedItems.add(header);

            ProductItem product = new ProductItem(preOrders, listener::onProductClick);
            combinedItems.add(product);

            ViewAllItem viewAll = new ViewAllItem(() -> {
                requestPreOrder(listener);
            });
            combinedItems.add(viewAll);
        }

        List overSales = data.getOverSales();
        if (overSales != null)
            addSectionItems(listener, overSales, combinedItems, prefix);

        List saleItems = data.getSaleItems();
        if (saleItems != null) {
            String subTitle = "プライスダウン！残りわずかセールアイテム";
            HeaderItem header = new HeaderItem(prefix + "SALE ITEM", subTitle);
            combinedItems.add(header);

            ProductItem product = new ProductItem(saleItems, listener::onProductClick);
            combinedItems.add(product);

            ViewAllItem viewAll = new ViewAllItem(() -> {
                requestSale(listener);
            });
            combinedItems.add(viewAll);
        }

        List overReviews = data.getOverReviews();
        if (overReviews != null)
            addSectionItems(listener, overReviews, combinedItems, prefix);

        List reviews = data.getReviews();
        // Reviews need both a non-null list and the general view; the favorites and single-brand
        // views never show them.
        if ((reviews != null) && includeBannerAndReview) {
            String subTitle = "買って良かった！レビューをチェック";
            HeaderItem header = new HeaderItem(prefix + "REVIEW", subTitle);
            combinedItems.add(header);

            ReviewCarouselItem reviewCarouselItem = new ReviewCarouselItem(reviews,
                    listener::onReviewItemClick);
            combinedItems.add(reviewCarouselItem);

            ViewAllItem viewAll = new ViewAllItem(() -> {
                requestReview(listener);
            });
            combinedItems.add(viewAll);
        }

        List overRanking = data.getOverRanking();
        if (overRanking != null)
            addSectionItems(listener, overRanking, combinedItems, prefix);

        List rankings = data.getRanking();
        if (rankings != null) {
            String subTitle = "毎日更新！いま売れているアイテム";
            HeaderItem header = new HeaderItem(prefix + "RANKING", subTitle);
            combinedItems.add(header);

            // Uses RankingItem rather than ProductItem, so this row binds with the ranking holder
            // and its grid flag set to true.
            RankingItem rankingItem = new RankingItem(rankings, listener::onProductClick);
            combinedItems.add(rankingItem);

            ViewAllItem viewAll = new ViewAllItem(() -> {
                listener.onRankingMore();
            });
            combinedItems.add(viewAll);
        }

        List overStaffCoordinates = data.getOverStaffCoordinates();
        if (overStaffCoordinates != null)
            addSectionItems(listener, overStaffCoordinates, combinedItems, prefix);

        // Staff coordinates are on by default outside the favorites view; the favorites view never
        // shows them, whatever ids it has.
        boolean includeStaffCoordinate = !favorite;
        // Null in the general view, the favorite brand ids in the favorites view, or a one-element
        // list holding brandId for a single brand.
        List coordinateBrandIds = null;
        if (favorite) {
            coordinateBrandIds = data.getFavoriteBrandIds();
        } else if (brandId != null)
        {
            // Anonymous ArrayList subclass whose initializer block adds brandId as its only
            // element.
            coordinateBrandIds = new ArrayList() {{
               add(brandId);
            }};
        }

        // Keeps only ids whose catalog entry has a non-empty mappedKey. If ids were given but none
        // pass, the section is dropped. Ids missing from the catalog are skipped.
        List filteredBrandIds = new ArrayList();
        if ((coordinateBrandIds != null) && (!coordinateBrandIds.isEmpty()))
        {
            boolean found;
            for (Object objects : coordinateBrandIds)
            {
                String bId = (String) objects;
                CategoryCatalog cc = CategoryCatalog.getInstance();
                CategoryCatalog.MapEntry entry = cc.findMapEntryByKey(bId);
                if (entry == null) continue;

                String extraD = entry.mappedKey;
                found = (extraD == null ? false : (0 < extraD.length()));
                if (!found) continue;

                filteredBrandIds.add(bId);
            }
            // For a single brand whose catalog entry is missing or has an empty mappedKey the
            // count is zero and the section is dropped; the filtered list is used only for this
            // count, and CoordinateItem receives coordinateBrandIds.
            found = (0 < filteredBrandIds.size());
            if (!found)
            {
                includeStaffCoordinate = false;
            }
        }
        // In the general view coordinateBrandIds is null, so the filter is skipped and the section
        // always appears with null ids.
        if (includeStaffCoordinate) {
            String subTitle = "迷った時の参考に！スタッフ別リアルコーデ";
            HeaderItem header = new HeaderItem(prefix + "STAFF COORDINATE", subTitle);
            combinedItems.add(header);

            // The listener maps a coordinate click to onStaffCoordinateClick and a staff click to
            // onCoordinateClick.
            CoordinateItem coordinateItem = new CoordinateItem(
                    coordinateBrandIds,
                    defaultTab,
                    new CoordinateItem.Listener() {
                        @Override
                        public void onCoordinateClick(Snap snap) {
                            listener.onStaffCoordinateClick(snap);
                        }

                        @Override
                        public void onStaffClick(Member member) {
                            listener.onCoordinateClick(member);
                        }
                    });
            combinedItems.add(coordinateItem);

            // The view-all action asks the coordinate item for its tab when clicked, so it reports
            // whatever getTab returns at that moment.
            ViewAllItem viewAll = new ViewAllItem(() -> {
                requestCoordinate(listener, coordinateItem);
            });
            combinedItems.add(viewAll);
        }

        // ブランド単体の表示ではカタログにLIVE情報がある場合だけ表示する
        boolean liveHasUrl = false;
        // The general and favorites views always add the live row; in a single-brand view a
        // missing catalog entry leaves liveHasUrl false.
        if (includeBannerAndReview || favorite) {
            liveHasUrl = true;
        } else if (brandId != null) {
            CategoryCatalog cc = CategoryCatalog.getInstance();
            CategoryCatalog.MapEntry entry = cc.findMapEntryByKey(brandId);
            if (entry != null) {
                String extraE = entry.subKey;
                liveHasUrl = ((extraE != null) && (0 < extraE.length()));
            }
        }
        if (liveHasUrl) {
            String subTitle = "動画から探す";
            HeaderItem header = new HeaderItem(prefix + "EXAMPLE SHOP LIVE!", subTitle);
            combinedItems.add(header);

            LiveItem live = new LiveItem(listener::onLiveClick);
            combinedItems.add(live);
        }

        // The footer is always the last row of a build from non-null data.
        FooterItem footer = new FooterItem();
        combinedItems.add(footer);

        return combinedItems;
    }

    /**
     * NO_POSITION maps to null; any other index goes straight to List.get, which throws
     * IndexOutOfBoundsException when out of range.
     */
    private TopItem getItem(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }

        return (TopItem) items.get(position);
    }

    /**
     * Forwards the section's display position, sort, title and category ids, in that order, to
     * onSectionHeaderClick.
     */
    private static void rebuildSection(TopAdapterListener listener,
                                       BrandSearchSection section) {
        listener.onSectionHeaderClick(
                section.getDisplayPosition(),
                section.getSort(),
                section.getTitle(),
                section.getCategoryId(),
                section.getSubCategoryId());
    }

    /**
     * This and the next four helpers each turn a view-all tap into onTabSelected with one fixed
     * ListingType.
     */
    private static void requestNewArrival(TopAdapterListener listener) {
        listener.onTabSelected(ListingType.NEW_ARRIVAL);
    }

    private static void requestReArrival(TopAdapterListener listener) {
        listener.onTabSelected(ListingType.RE_ARRIVAL);
    }

    private static void requestPreOrder(TopAdapterListener listener) {
        listener.onTabSelected(ListingType.PRE_ORDER);
    }

    private static void requestSale(TopAdapterListener listener) {
        listener.onTabSelected(ListingType.SALE);
    }

    private static void requestReview(TopAdapterListener listener) {
        listener.onTabSelected(ListingType.REVIEW);
    }

    private static void requestCoordinate(TopAdapterListener listener, CoordinateItem item) {
        listener.onCoordinateTabChanged(item.getTab());
    }

    /**
     * Returns the tab of the first CoordinateItem in the rows, or null when the current build has
     * none, as in the favorites view or after null data.
     */
    public Tab getSelectedTab() {
        Tab tab = null;
        for (Object itemObject : items) {
            TopItem topItem = (TopItem) itemObject;
            if (!(topItem instanceof CoordinateItem)) continue;

            CoordinateItem coordinateItem = (CoordinateItem) topItem;
            tab = coordinateItem.getTab();
            break;
        }
        return tab;
    }

    /**
     * Position NO_POSITION passes null to bind.
     */
    public void bindViewHolder(BaseHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The id comes from getItemViewType; fromId throws for any id outside 0 to 10, including
        // the -1 returned for NO_POSITION.
        TopItem.ViewType type = TopItem.ViewType.fromId(viewType);
        int layoutRes = type.getLayoutRes();
        // Inflated with attachToRoot false because RecyclerView attaches the view itself.
        View view = inflater.inflate(layoutRes, parent, false);

        // Every ViewType constant has a case here, so a new constant needs both a holder and a
        // case before the default branch throws for it.
        switch (type) {
            case MAIN_BANNER:
                return new MainBannerViewHolder(view);
            case SUB_BANNER:
                return new SubBannerViewHolder(view);
            case VIEW_ALL:
                return new ViewAllHolder(view);
            case HEADER:
                return new HeaderViewHolder(view);
            case BRAND_BANNER:
                return new BrandBannerViewHolder(view);
            case PRODUCT:
                return new ProductViewHolder(view);
            case REVIEW_CAROUSEL:
                return new ReviewCarouselViewHolder(view);
            case RANKING:
                return new RankingViewHolder(view);
            case COORDINATE:
                return new CoordinateHolder(view);
            case LIVE:
                return new LiveViewHolder(view);
            case FOOTER:
                return new EmptyHolder(view);
            default:
                throw new RuntimeException("TopViewTypeにViewTypeが設定されていません");
        }
    }

    /**
     * Replaces the rows with a fresh build for the given mode: favorite true gives the favorites
     * view, and a non-null brandId with favorite false gives the single-brand view; the passed
     * listener is captured by the new rows.
     */
    public void setData(BrandHomeData data,
                        boolean favorite,
                        String brandId,
                        Tab defaultTab,
                        TopAdapterListener listener) {
        items = buildItems(data, favorite, brandId,
                defaultTab, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        TopItem item = getItem(position);
        // Returns -1 only for NO_POSITION; otherwise the row's own view type id.
        if (item == null) {
            return -1;
        }

        return item.getViewTypeId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is declared to return BaseHolder.
        bindViewHolder((BaseHolder) holder, position);
    }

    /***
     * TopAdapterの各種タップイベントを受け取るリスナーです。
     */
    public interface TopAdapterListener {
        /***
         * 一覧の「すべて見る」で一覧の種別が選択されました。
         *
         * @param tab 選択された一覧の種別
         */
        void onTabSelected(ListingType tab);

        /***
         * バナーがクリックされました。
         *
         * @param banner クリックされたバナー
         */
        void onBannerClick(Banner banner);

        /***
         * 商品がクリックされました。
         *
         * @param product クリックされた商品
         */
        void onProductClick(Product product);

        /***
         * コーディネートの「すべて見る」がクリックされました。
         *
         * @param tab コーディネートのタブ
         */
        void onCoordinateTabChanged(Tab tab);

        /***
         * コーディネートがクリックされました。
         *
         * @param itemClicked クリックされたコーデ
         */
        void onCoordinateClick(Member itemClicked);

        /***
         * コーデのスタッフの画像がクリックされました。
         *
         * @param snap クリックされたコーデ
         */
        void onStaffCoordinateClick(Snap snap);

        /***
         * 商品レビューがクリックされました。
         *
         * @param review クリックされたレビュー
         */
        void onReviewItemClick(ProductReview review);

        /***
         * セクションの「すべて見る」がクリックされました。
         *
         * @param position  表示位置
         * @param sort  ソート順
         * @param title セクションタイトル
         * @param categoryId カテゴリID
         * @param subCategoryId サブカテゴリID
         */
        void onSectionHeaderClick(String position,
                                  String sort,
                                  String title,
                                  String categoryId,
                                  String subCategoryId);

        /***
         * LIVEがクリックされました。
         */
        void onLiveClick();

        /***
         * ブランドニュースの「すべて見る」がクリックされました。
         */
        void onBrandMore();

        /***
         * ランキングの「すべて見る」がクリックされました。
         */
        void onRankingMore();

        /***
         * バナーの「すべて見る」がクリックされました。
         */
        void onFavoriteMore();
    }
}
