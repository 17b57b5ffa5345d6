/*
 * View holder for an empty section: it captures the view's context and a nested RecyclerView at
 * construction, and binding an item changes nothing on screen.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.config.ResourceIds;

class EmptyViewHolder extends MyPageViewHolder {

    private final RecyclerView recyclerView;
    private final Context context;

    EmptyViewHolder(View view) {
        super(view);
        context = view.getContext();
        recyclerView = view.findViewById(ResourceIds.emptyRecyclerView);
    }

    @Override
    void bind(MyPageItem item) {

    }
}
