/*
 * Builds a size/color spinner from the color variants of a SearchConditionsItem and reports a
 * changed choice to a listener. bind rebuilds the option list each time: first an unselected entry
 * with an empty ID, then one "size / color" entry per size that has a name and a variation ID. It
 * preselects the entry matching the item's query and remembers that ID in selectedValue. The
 * listener then fires only when the user picks a different ID.
 */
package app.searchresult;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.core.util.Pair;

import app.config.ResourceIds;
import app.product.ColorVariant;
import app.product.ProductVariant;
import app.ui.PairSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * サイズ・カラーセレクターのホルダー
 */
class SearchConditionsViewHolder extends CellViewHolder {
    /**
     * スピナー
     */
    private final Spinner spinner;
    /**
     * リスナーのインスタンス
     */
    private final ConditionChangeListener listener;
    /**
     * 選択された値
     */
    private String selectedValue;

    /**
     * コンストラクタ
     *
     * @param itemView セルのビュー
     * @param listener リスナー
     */
    SearchConditionsViewHolder(View itemView, ConditionChangeListener listener) {
        super(itemView);

        this.listener = listener;
        this.spinner = itemView.findViewById(ResourceIds.conditionsSpinner);
        // Starts empty, matching the ID of the unselected entry, until bind copies in the item's
        // query.
        this.selectedValue = "";
    }

    @Override
    void bind(CellItem item) {
        if (!(item instanceof SearchConditionsItem)) {
            return;
        }
        Context context = itemView.getContext();
        SearchConditionsItem searchItem = (SearchConditionsItem) item;
        List conditions = searchItem.getConditions();
        String query = searchItem.getQuery();
        this.selectedValue = query;
        ArrayList<Pair<String, String>> items = new ArrayList<Pair<String, String>>() {{
            // 未選択
            add(new Pair<String, String>("", "サイズ / カラーを指定"));
        }};
        // Index of the entry to preselect. It stays 0, the unselected entry, when the query is
        // empty or matches no listed size.
        int table = 0;
        for (Object obj : conditions) {
            ColorVariant color = (ColorVariant) obj;
            List<ProductVariant> sizes = color.getSizes();
            if (sizes == null) {
                continue;
            }
            String colorName = color.getColorName();
            if (colorName == null) {
                continue;
            }
            for (Object sizeObj : sizes) {
                ProductVariant size = (ProductVariant) sizeObj;
                String sizeName = size.getSizeName();
                if (sizeName == null) {
                    continue;
                }
                String skuId = size.getVariationId();
                if (skuId == null) {
                    continue;
                }
                // items.size() before the add below is the index the new entry will get. For
                // example, with the placeholder and two sizes already added, a match here becomes
                // index 3.
                if (!query.isEmpty() && query.equals(skuId)) {
                    table = items.size();
                }
                String displayText = String.format(Locale.US, "%s / %s", sizeName, colorName);
                items.add(new Pair<String, String>(skuId, displayText));
            }
        }
        spinner.setAdapter(new PairSpinnerAdapter(context, items));
        spinner.setSelection(table);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a position outside the list built in this bind.
                if (position >= items.size()) {
                    return;
                }
                Pair<String, String> value = items.get(position);
                String query = (String) value.first;
                if (query == null) {
                    return;
                }
                // Ignores a selection of the ID already remembered, so re-reporting the current
                // entry does not start another search. Picking the unselected entry after a size
                // does notify the listener, with an empty ID.
                if (query.equals(selectedValue)) {
                    return;
                }
                selectedValue = query;
                listener.onConditionSelected(query);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * 条件変更を通知するリスナーのインターフェース
     */
    interface ConditionChangeListener {
        /**
         * 商品が選択されたときに呼ばれる
         *
         * @param skuIds 選択された商品のID
         */
        void onConditionSelected(String skuIds);
    }
}
