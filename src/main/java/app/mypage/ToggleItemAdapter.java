/*
 * Turns a list of StateHolder rows into labelled on/off switches for a ListView. getView inflates
 * or reuses a toggle row and shows the holder's subtitle and state. When a switch flips, the new
 * state is stored in the holder before the optional ItemCheckListener is told. Only StateHolder
 * items get a view. getItemViewType and getViewTypeCount take their types from a fixed list of
 * four classes.
 */
package app.mypage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.config.LayoutRes;
import app.config.ResourceIds;
import app.product.ListItem;
import app.product.ProductImagePagerAdapter;
import app.product.ProductSectionItem;
import app.product.StateHolder;

import java.util.ArrayList;
import java.util.List;

public class ToggleItemAdapter extends BaseAdapter {

    private List items;
    private Context context;
    /**
     * An item's view type is its class's position in this list; a class not in the list gets -1
     * from indexOf.
     */
    private List viewTypes;
    private ItemCheckListener listener = null;

    ToggleItemAdapter(Context context, List items) {

        this.context = context;
        this.items = items;
        this.viewTypes = new ArrayList();
        this.viewTypes.add(ListItem.class);
        this.viewTypes.add(ProductSectionItem.class);
        this.viewTypes.add(StateHolder.class);
        this.viewTypes.add(ProductImagePagerAdapter.class);
    }

    void setListener(ItemCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // A StateHolder's class sits at index 2, so its rows get type 2 and are only recycled into
        // other StateHolder rows.
        return this.viewTypes.indexOf(item.getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        Object item = getItem(position);

        if (item instanceof StateHolder) {

            ViewHolder holder;

            if (v == null) {
                v = View.inflate(context, LayoutRes.toggleItem, null);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder)v.getTag();
            }

            StateHolder stateHolder = (StateHolder)item;

            holder.setTitle(stateHolder.getSubtitle());
            // Cleared before setChecked so that setting a reused switch's state does not fire the
            // previous row's callback.
            holder.setListener(null);
            holder.setChecked(stateHolder.getEnabled());
            holder.setListener( (compoundButton, isChecked) -> onItemChecked(stateHolder, compoundButton, isChecked) );
        }

        return v;
    }

    private void onItemChecked(StateHolder stateHolder, CompoundButton compoundButton, boolean isChecked) {
        // The holder is updated before the listener runs, so getEnabled already returns the new
        // state.
        stateHolder.setEnabled(isChecked);
        if (listener != null) {
            listener.onItemChecked(stateHolder);
        }
    }

    /**
     * Implements Runnable with an empty run, so it can also be passed where a Runnable is taken;
     * only onItemChecked carries behaviour.
     */
    public static abstract class ItemCheckListener implements Runnable {

        public void run() {

        }

        public abstract void onItemChecked(StateHolder stateHolder);

    }

    /**
     * Looks up the title and switch once per inflated row and is stored as that row's tag for
     * reuse.
     */
    private class ViewHolder {

        private TextView title;
        private SwitchCompat toggle;

        ViewHolder(View v) {
            this.title = (TextView)v.findViewById(ResourceIds.toggleTitle);
            this.toggle = (SwitchCompat) v.findViewById(ResourceIds.toggleSwitch);
        }

        void setTitle(String s) {
            this.title.setText(s);
        }

        void setChecked(boolean checked) {
            this.toggle.setChecked(checked);
        }

        void setListener(CompoundButton.OnCheckedChangeListener listener) {
            this.toggle.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Returns four, the size of the class list built in the constructor.
        return this.viewTypes.size();
    }
}
