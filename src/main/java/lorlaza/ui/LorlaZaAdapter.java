/*
 * RecyclerView adapter for a brand listing screen built from a BrandList. At construction the data
 * is flattened into a fixed sequence of row items; each item's view type id decides which layout
 * is inflated and which holder is made, and binding hands the item to that holder. Clicks inside
 * holders come back through this adapter, which implements their listener interfaces, and are
 * relayed to the one Listener passed in. The item list is never changed after construction, so new
 * data means a new adapter.
 */
package lorlaza.ui;

import app.common.ListingType;
import app.product.BrandList;
import app.product.Banner;
import app.product.Product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LorlaZaAdapter extends RecyclerView.Adapter
        implements MainBannerViewHolder.Listener,
        SubBannerViewHolder.Listener,
        ViewAllViewHolder.Listener,
        ProductViewHolder.Listener,
        RankingViewHolder.Listener {

    /**
     * Receives every user action from the rows; view-all taps arrive as onSectionClick carrying
     * the section's ListingType.
     */
    public interface Listener {
        void onBannerClick(Banner banner);
        void onProductClick(Product product);
        void onSectionClick(ListingType sectionType);
    }

    private final LayoutInflater inflater;
    /**
     * Built once in the constructor and never modified; adapter positions index straight into it.
     */
    private final List<LorlaZaItem> items;
    private final Listener listener;

    public LorlaZaAdapter(Context context, BrandList brandList, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = buildItems(brandList);
        this.listener = listener;
    }

    /**
     * Row order is main banners, sub banners, the ranking section, the new arrivals section, then
     * the footer, and any part whose list is empty is skipped. Each product section is three rows:
     * title, grid, view-all. A null brandList yields only the footer. Example: no banners, 3
     * rankings and no new arrivals give Title, Ranking, ViewAll, Footer. The getters must return
     * non-null lists, since isEmpty is called on each.
     */
    private List<LorlaZaItem> buildItems(BrandList brandList) {
        final List<LorlaZaItem> items = new ArrayList<>();

        if (brandList == null) {
            items.add(new FooterItem());
            return items;
        }

        final List<Banner> mainBanners = brandList.getMainBanners();
        if (!mainBanners.isEmpty()) {
            items.add(new MainBannerItem(mainBanners));
        }

        final List<Banner> subBanners = brandList.getSubBanners();
        if (!subBanners.isEmpty()) {
            items.add(new SubBannerItem(subBanners));
        }

        final List<Product> ranking = brandList.getRankings();
        if (!ranking.isEmpty()) {
            final ListingType type = ListingType.RANKING;
            items.add(new TitleItem(type));
            items.add(new RankingItem(ranking));
            items.add(new ViewAllItem(type));
        }

        final List<Product> newArrivals = brandList.getNewArrivals();
        if (!newArrivals.isEmpty()) {
            final ListingType type = ListingType.NEW_ARRIVAL;
            items.add(new TitleItem(type));
            items.add(new ProductItem(newArrivals));
            items.add(new ViewAllItem(type));
        }

        items.add(new FooterItem());
        return items;
    }

    @Override
    public LorlaZaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // fromId throws for an id with no enum constant, so viewType must be one reported by
        // getItemViewType.
        final LorlaZaItem.ItemViewType itemViewType = LorlaZaItem.ItemViewType.fromId(viewType);
        final int layoutRes = itemViewType.getLayoutRes();
        final View v = inflater.inflate(layoutRes, parent, false);

        // Holders that raise clicks get this adapter as their listener; the title and footer
        // holders take none.
        switch (itemViewType) {
            case MAIN_BANNER:
                return new MainBannerViewHolder(v, this);
            case SUB_BANNER:
                return new SubBannerViewHolder(v, this);
            case VIEW_ALL:
                return new ViewAllViewHolder(v, this);
            case TITLE:
                return new TitleViewHolder(v);
            case PRODUCT:
                return new ProductViewHolder(v, this);
            case RANKING:
                return new RankingViewHolder(v, this);
            case FOOTER:
                return new FooterViewHolder(v);
        }
        // Reached only for a constant with no case above, so each new ItemViewType needs a case
        // here.
        throw new RuntimeException("LorlaZaViewTypeにViewTypeが設定されていません");
    }

    private LorlaZaItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewTypeId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Public so a caller holding a LorlaZaViewHolder can bind one row directly; onBindViewHolder
     * routes through it.
     */
    public void bindItem(LorlaZaViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * These three callbacks only forward to the outer listener; the ranking and product holders
     * both arrive at onProductClick.
     */
    @Override
    public void onBannerClick(Banner banner) {
        listener.onBannerClick(banner);
    }

    @Override
    public void onProductClick(Product product) {
        listener.onProductClick(product);
    }

    @Override
    public void onViewAllClick(ListingType sectionType) {
        listener.onSectionClick(sectionType);
    }

    /**
     * The cast holds because onCreateViewHolder creates only LorlaZaViewHolder subclasses.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LorlaZaViewHolder) holder, position);
    }
}
