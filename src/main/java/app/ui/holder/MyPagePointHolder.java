/*
 * Binds a MyPagePointItem by filling a nested RecyclerView with a MyPageAdapter built from the
 * item's listener, user and selected point tab.
 */
package app.ui.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout;

import app.config.ResourceIds;
import app.product.ItemDetail;
import mypage.MyPageAdapter;

public class MyPagePointHolder extends MyPageViewHolder {

    private RecyclerView recyclerView;
    private Context context;

    MyPagePointHolder(View view) {
        super(view);
        context = view.getContext();
        recyclerView = view.findViewById(ResourceIds.pointRecyclerView);
    }

    @Override
    void bind(MyPageItem item) {
        if (!(item instanceof MyPagePointItem)) return;
        MyPagePointItem pointItem = (MyPagePointItem) item;
        MyPagePointItem.MyPagePointListener listener = pointItem.getListener();
        ItemDetail user = pointItem.getUser();
        MyPagePointTabLayout.PointTabType pointTab = pointItem.getPointTab();

        // Every bind installs a new layout manager and a new adapter, so changing the item's point
        // tab and rebinding rebuilds the nested list for that tab; setHasFixedSize(false) lets the
        // list's size follow its content.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new MyPageAdapter(context, listener, user, pointTab));
    }
}
