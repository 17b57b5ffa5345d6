/*
 * Shows one coupon's barcode detail as a one-row RecyclerView list. The constructor builds a
 * one-element list holding a BarcodeItem whose listener forwards both of its events to the
 * caller's BarcodeCallback. getItemViewType reports that item's type code, onCreateViewHolder
 * inflates the matching layout into a BarcodeHolder, and onBindViewHolder hands the item to the
 * holder's bind.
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
 * クーポンバーコード表示用アダプター
 */
public class BarcodeAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater    ;

    private final PointCouponParser.CouponDetail coupon;
    private final String code;

    public interface BarcodeCallback {
        void onCouponTap();
        void onBarcodeTap();
    }

    public BarcodeAdapter(final PointCouponParser.CouponDetail coupon, final String code, Context context, BarcodeCallback callback) {
        this.coupon = coupon;
        this.code = code;
        this.inflater = LayoutInflater.from(context);
        // buildItems reads the coupon and code fields, so both must be assigned before this call.
        items    = buildItems(callback);
    }

    private List items;
    /**
     * onPrimary maps to onCouponTap and onSecondary to onBarcodeTap; BarcodeHolder decides which
     * button fires which event.
     */
    private List buildItems(final BarcodeCallback callback) {
        return new ArrayList<DetailListItem>() {{
            add(new BarcodeItem(coupon, code, new BarcodeItem.BarcodeListener() {
                @Override
                public void onPrimary() {
                    callback.onCouponTap();
                }

                @Override
                public void onSecondary() {
                    callback.onBarcodeTap();
                }
            }));
        }};
    }

    private DetailListItem getItem(int position) {
        // NO_POSITION yields null instead of an index error; any other out-of-range position still
        // throws from List.get.
        return position == RecyclerView.NO_POSITION?null:(DetailListItem) items.get(position);
    }

    public void bindItem(DetailHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * Viewの作成
     */
    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DetailListItem.DetailViewType type = DetailListItem.DetailViewType.fromCode(viewType);
        View view = inflater.inflate(type.getLayoutRes(), parent, false);
        // Every view type gets a BarcodeHolder; only the inflated layout depends on the type.
        return new BarcodeHolder(view);
    }

    /**
     * Bind the view
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DetailHolder) holder, position);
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
        DetailListItem item = getItem(position);
        // For a null item this returns NO_POSITION, which DetailViewType.fromCode rejects with a
        // RuntimeException if it reaches onCreateViewHolder.
        return item == null?RecyclerView.NO_POSITION:item.getViewTypeId();
    }

}
