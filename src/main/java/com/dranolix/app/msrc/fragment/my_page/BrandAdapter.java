/*
 * Shows each BrandItem as a row with a label and a checkbox, where a tap on the row or on the box
 * toggles the check and sends it to the BrandListener as an add or a remove request. The item's
 * checked flag is not changed when the box is toggled; it is set only when the request callback
 * reports back. On success the flag takes the new value. On failure the flag is reverted, and the
 * checkbox is reverted too while it still shows that item, without sending another request. The
 * list passed to the constructor is stored by reference, so the caller sees every flag change made
 * here.
 */
package com.dranolix.app.msrc.fragment.my_page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ShopApi;
import app.config.LayoutRes;
import app.config.ResourceIds;

import com.dranolix.app.msrc.fragment.my_page.BrandRegistry.BrandItem;

import org.json.JSONObject;

import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter {
    private final List<BrandItem> items;
    private final BrandListener listener;

    BrandAdapter(List<BrandItem> items, BrandListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutRes.itemBrand, parent, false);
        return new BrandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((BrandViewHolder) holder, position);
    }

    public void bindItem(final BrandViewHolder holder, int position) {
        final BrandItem item = this.items.get(position);
        holder.title.setText(this.items.get(position).label);

        // The listener is detached before setChecked so that rebinding a recycled row to another
        // item does not fire a spurious add or remove request.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(this.items.get(position).checked);
        // Toggling the box fires its checked-change listener, so row taps and box taps follow the
        // same request path.
        holder.itemView.setOnClickListener(view -> onRowClick(holder, view));
        // A new listener is made for each bind and holds the item bound at this moment, so a later
        // callback updates that item even if the holder is reused.
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, item, holder));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    private static void onRowClick(BrandViewHolder holder, View view) {
        holder.checkBox.toggle();
    }

    public interface BrandListener {
        void removeBrand(String brandId, ShopApi.ResponseListener listener);

        void addBrand(String brandId, ShopApi.ResponseListener listener);
    }

    public class BrandViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final CheckBox checkBox;

        public BrandViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(ResourceIds.brandTitle);
            this.checkBox = itemView.findViewById(ResourceIds.brandCheckBox);
        }
    }

    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        final BrandAdapter adapter;
        final BrandRegistry.BrandItem item;
        final BrandViewHolder holder;

        CheckChangeListener(BrandAdapter adapter, BrandItem item, BrandViewHolder holder) {
            this.adapter = adapter;
            this.item = item;
            this.holder = holder;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            String brandId = this.item.key;
            CompoundButton.OnCheckedChangeListener listener = this;
            // The listener passes itself in so that the callback can reattach it after a silent
            // revert.
            SelectionCallback callback = new SelectionCallback(this, isChecked, listener);
            if (isChecked) {
                getListener(adapter).addBrand(brandId, callback);
            } else {
                getListener(adapter).removeBrand(brandId, callback);
            }
        }

        class SelectionCallback implements ShopApi.ResponseListener {
            final CheckChangeListener owner;
            final boolean checked;
            final CompoundButton.OnCheckedChangeListener listener;

            SelectionCallback(CheckChangeListener owner, boolean checked, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
                this.owner = owner;
                this.checked = checked;
                this.listener = onCheckedChangeListener;
            }

            @Override
            public void onFailure(String message) {
                // The model is reverted even when the row is no longer visible, so the next bind
                // shows the old state.
                owner.item.checked = !this.checked;
                int position = owner.holder.getAdapterPosition();
                // The holder may be recycled for another row by the time the response arrives, so
                // the checkbox is changed only when the holder's position still maps to this same
                // item object.
                if (position != RecyclerView.NO_POSITION && position < owner.adapter.items.size()
                        && owner.adapter.items.get(position) == owner.item) {
                    // The listener is detached, the box is set, and the listener is reattached, so
                    // the revert does not send a new request.
                    owner.holder.checkBox.setOnCheckedChangeListener(null);
                    owner.holder.checkBox.setChecked(!this.checked);
                    owner.holder.checkBox.setOnCheckedChangeListener(this.listener);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                owner.item.checked = this.checked;
            }
        }
    }

    /**
     * Used by the inner listener to reach the outer adapter's BrandListener.
     */
    static BrandListener getListener(BrandAdapter adapter) {
        return adapter.listener;
    }

}
