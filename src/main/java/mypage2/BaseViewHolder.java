/*
 * Common base for the row holders, so the adapter binds any MypageItem through one call.
 */
package mypage2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(MypageItem item);
}
