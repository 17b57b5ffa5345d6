/*
 * Shows a single coupon as a one-row RecyclerView list. The constructor wraps the coupon in a
 * CouponItem whose click listener calls the caller's CouponCallback.onTap. getItemViewType reports
 * the item's type code, onCreateViewHolder inflates that type's layout into a CouponHolder, and
 * onBindViewHolder passes the item to the holder's bind.
 */
package app.coupon;

import app.customer.PointCouponParser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * クーポンリスト表示用アダプター
 */
public class CouponAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater    ;
    private final Context context            ;

    private final PointCouponParser.CouponDetail coupon;
    public interface CouponCallback { void onTap(); }

    public CouponAdapter(final PointCouponParser.CouponDetail coupon, Context context, CouponCallback callback) {
        this.coupon = coupon;
        this.context    = context;
        this.inflater = LayoutInflater.from(context);
        // The coupon field must be set first, because buildItems captures it into the CouponItem.
        items    = buildItems(callback);
    }

    private List items;
    private List buildItems(final CouponCallback callback) {
        return new ArrayList<ListItem>() {{
            add(new CouponItem(coupon, ()-> {
                callback.onTap();

            }));
        }};
    }

    private ListItem getItem(int position) {
        // NO_POSITION yields null rather than an index error.
        return position == RecyclerView.NO_POSITION?null:(ListItem) items.get(position);
    }

    public void bindItem(ItemHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * Viewの作成
     */
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListItem.ViewType type = ListItem.ViewType.fromCode(viewType);
        View view = inflater.inflate(type.getLayoutRes(), parent, false);
        // Whatever the view type, the holder is a CouponHolder.
        return new CouponHolder(view);
    }

    /**
     * Bind the view
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 指定したViewTypeを返す
     */
    @Override
    public int getItemViewType(int position) {
        ListItem item = getItem(position);
        // A null item maps to NO_POSITION, which ListItem.ViewType.fromCode would reject with a
        // RuntimeException.
        return item == null?RecyclerView.NO_POSITION:item.getViewTypeId();
    }

}
