/*
 * Builds and maintains the ordered row list of a product detail screen for a RecyclerView. The
 * list holds one content row, then optional similar-image and staff rows, then a header followed
 * by one row per recommended product. Each row reports a view type code, which onCreateViewHolder
 * maps back to a layout and holder class, and onBindViewHolder hands the row at that position to
 * its holder. addRecommendItems and addStaffItems rebuild the list after construction and report
 * the exact changed range to RecyclerView. Row clicks go to the single listener passed in, and the
 * content holder's callbacks are forwarded through this adapter.
 */
package app.product.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.widget.CheckableImageView;

import app.catalog.Product;
import app.product.CouponCampaignResponse;
import app.product.MovieSize;
import app.product.PageLink;
import app.product.Product2;
import app.product.ProductInfo;
import app.product.SkuStatusResult;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailAdapter extends RecyclerView.Adapter implements ProductDetailViewHolder.ProductDetailListener {
    private final LayoutInflater inflater;
    private final ProductDetailListener listener;
    /**
     * Replaced as a whole by the add methods. Each new list is built first and assigned before the
     * matching notify call, so the adapter already reflects the change when RecyclerView reacts.
     */
    private List items;

    public interface ProductDetailListener {
        void onProductMenuClick();
        void onMovieSizeClick(MovieSize movie);
        void onSimilarImageClick(ProductInfo info);
        void onProductSelected(String text);
        void onOpenSizeList();
        void onReserveNotifyClick();
        void onSimilarItemClick(ProductInfo info);
        void onStaffItemClick(Product product);
        void onSelectionChanged(List items, List attrs);
        void onPageLinkClicked(PageLink link);
        void onFavoriteStateChanged(CheckableImageView view, CheckableImageView otherView);
        void onPageItemsChanged(ArrayList images, ArrayList secondary, int index);
        void onCouponRequested(CouponCampaignResponse coupon);
        void onLinkClicked(String url);
        void onTextChanged(String text);
        void openProductInfo();
    }

    public ProductDetailAdapter(Context context, ProductDetailListener listener, Product2 item, SkuStatusResult priceInfo, Boolean hasStock, Boolean hasSale, Integer limit, List extras, List similarList, List staffList, List bookList) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        // Must run after the listener field is set, because the method references built in
        // buildItems evaluate the listener at once and would throw NullPointerException on a null
        // one.
        this.items = buildItems(item, priceInfo, hasStock, hasSale, limit, extras, similarList, staffList, bookList);
    }

    /**
     * This order sets the positions the add methods later search for: content at 0, then similar
     * images, staff, header and books. Null or empty optional lists add no row. The header is
     * added only together with at least one book, and books are numbered from 0 in list order.
     */
    private List buildItems(Product2 item, SkuStatusResult priceInfo, Boolean hasStock, Boolean hasSale, Integer limit, List extras, List similarList, List staffList, List bookList) {
        List list = new ArrayList();
        list.add(new ProductDetailContent(item, priceInfo, hasStock, hasSale, limit, extras));
        if (similarList != null && !similarList.isEmpty()) {
            list.add(new SimilarImagesFeedItem(listener::onSimilarImageClick, similarList));
        }

        if (staffList != null && !staffList.isEmpty()) {
            list.add(new StaffFeedItem(listener::onStaffItemClick, staffList));
        }

        if (bookList != null && !bookList.isEmpty()) {
            list.add(new HeaderItem());
            for (int i = 0; i < bookList.size(); ++i) {
                ProductInfo being = (ProductInfo)bookList.get(i);
                list.add(new BookFeedItem(i, being, listener::onSimilarItemClick));
            }
        }
        return list;
    }

    /**
     * The holder's class was chosen in onCreateViewHolder from this same item's view type, so the
     * item matches the holder it is given.
     */
    public void bindItem(RecommendViewHolder holder, int position) {
        ProductDetailViewItem item = this.getItem(position);
        holder.bind(item);
    }

    /**
     * NO_POSITION maps to no item.
     */
    private ProductDetailViewItem getItem(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return null;
        } else {
            return (ProductDetailViewItem)this.items.get(position);
        }
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is the view type returned by getItemViewType, not a position;
        // fromCode throws for a code that no enum constant has.
        ProductDetailViewItem.ProductDetailViewType type = ProductDetailViewItem.ProductDetailViewType.fromCode(position);
        int resId = type.getResId();
        View view = this.inflater.inflate(resId, parent, false);
        switch(type) {
            case CONTENT:
                return new ProductDetailViewHolder(view, this);
            case SIMILAR_IMAGES:
                return new LoopingViewHolder(view);
            case RECOMMEND_STAFF:
                return new StaffViewHolder(view);
            case RECOMMEND_HEADER:
                return new EmptyViewHolder(view);
            case RECOMMEND:
                return new BookViewHolder(view);
            default:
                throw new RuntimeException("ProductDetailViewTypeにViewTypeが設定されていません");
        }
    }

    /**
     * Puts one staff row holding the given list in place. An existing staff row is dropped and its
     * index reused; otherwise the new row takes the header's index, pushing header and books down,
     * or goes at the end if there is no header. The given list is used even when empty. Example:
     * [content, similar, header, book0] has no staff row, so header index 2 is used, giving
     * [content, similar, staff, header, book0], reported as an insert at 2.
     */
    public void addRecommendItems(List items) {
        if (this.items == null) {
            return;
        }
        List newItems = new ArrayList();
        int position = -1;
        boolean replaced = false;
        for (ProductDetailViewItem item : (List<ProductDetailViewItem>) this.items) {
            if (item instanceof StaffFeedItem) {
                // newItems.size() equals the index the dropped staff row had, since every earlier
                // row was copied.
                position = newItems.size();
                replaced = true;
                continue;
            }
            // Only the first header counts, and only when no staff row came before it.
            if (item instanceof HeaderItem && position == -1) {
                position = newItems.size();
            }
            newItems.add(item);
        }
        if (position == -1) {
            position = newItems.size();
        }
        newItems.add(position, new StaffFeedItem(listener::onStaffItemClick, items));
        this.items = newItems;
        // A replaced staff row keeps its position, so it is a change rather than an insert.
        if (replaced) {
            this.notifyItemChanged(position);
        } else {
            this.notifyItemInserted(position);
        }
    }

    /**
     * Replaces every book row with one row per given product, numbered from 0 and placed right
     * after the header; a header is appended first if none exists. Example: [content, header,
     * book0, book1] with three products gives removed=2 and position=2, reported as removal (2, 2)
     * and insert (2, 3). With [content] and two products, a header lands at 1 and the insert is
     * reported as (1, 3).
     */
    public void addStaffItems(List items) {
        if (this.items == null) {
            return;
        }
        List list = new ArrayList();
        int position = -1;
        int removed = 0;
        for (ProductDetailViewItem item : (List<ProductDetailViewItem>) this.items) {
            if (item instanceof BookFeedItem) {
                removed++;
                continue;
            }
            list.add(item);
            if (item instanceof HeaderItem) {
                // Index just past the header, where the first book goes.
                position = list.size();
            }
        }
        boolean headerAdded = position == -1;
        if (headerAdded) {
            list.add(new HeaderItem());
            position = list.size();
        }
        for (int i = 0; i < items.size(); ++i) {
            ProductInfo info = (ProductInfo) items.get(i);
            list.add(position + i, new BookFeedItem(i, info, listener::onSimilarItemClick));
        }
        this.items = list;
        // The old book rows sat right after the header; a new header is inserted with the books.
        if (removed > 0) {
            this.notifyItemRangeRemoved(position, removed);
        }
        if (headerAdded) {
            // Starts one earlier so the new header at position - 1 is reported together with the
            // books.
            this.notifyItemRangeInserted(position - 1, items.size() + 1);
        } else {
            this.notifyItemRangeInserted(position, items.size());
        }
    }

    /**
     * Callbacks from the content row's holder, which receives this adapter as its listener, are
     * passed unchanged to the constructor's listener.
     */
    @Override
    public void onProductSelected(String text) {
        listener.onProductSelected(text);
    }

    @Override
    public void onOpenSizeList() {
        listener.onOpenSizeList();
    }

    @Override
    public void onReserveNotifyClick() {
        listener.onReserveNotifyClick();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // NO_POSITION gives no item and -1, a code that matches no view type.
        ProductDetailViewItem item = getItem(position);
        if (item == null) {
            return -1;
        }
        return item.getViewType();
    }

    @Override
    public void onSelectionChanged(List items, List attrs) {
        listener.onSelectionChanged(items, attrs);
    }

    @Override
    public void onPageLinkClicked(PageLink link) {
        listener.onPageLinkClicked(link);
    }

    @Override
    public void onFavoriteStateChanged(CheckableImageView view, CheckableImageView otherView) {
        listener.onFavoriteStateChanged(view, otherView);
    }

    @Override
    public void onPageItemsChanged(ArrayList images, ArrayList secondary, int index) {
        listener.onPageItemsChanged(images, secondary, index);
    }

    @Override
    public void onCouponRequested(CouponCampaignResponse coupon) {
        listener.onCouponRequested(coupon);
    }

    @Override
    public void onLinkClicked(String url) {
        listener.onLinkClicked(url);
    }

    @Override
    public void onTextChanged(String text) {
        listener.onTextChanged(text);
    }

    @Override
    public void openProductInfo() {
        listener.openProductInfo();
    }

    @Override
    public void onProductMenuClick() {
        listener.onProductMenuClick();
    }

    @Override
    public void onMovieSizeClick(MovieSize movie) {
        listener.onMovieSizeClick(movie);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecommendViewHolder)holder, position);
    }
}
