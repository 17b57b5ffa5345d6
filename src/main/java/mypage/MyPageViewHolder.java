/*
 * Common holder base, so the adapters can bind any row through bindItem without knowing its
 * concrete type.
 */
package mypage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MyPageViewHolder extends RecyclerView.ViewHolder {
    MyPageViewHolder(View view) {
        super(view);
    }

    public abstract void bindItem(MyPageItem myPageItem);
}
