/*
 * Binds a TitleDetailItem's title and detail text into their two views. The holder sets no click
 * listener, so the row only shows data.
 */
package mypage2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ResourceIds;

public class TitleDetailViewHolder extends BaseViewHolder {

    private LinearLayout container;
    private TextView titleView;
    private TextView detailView;

    TitleDetailViewHolder(View itemView) {
        super(itemView);
        this.container = itemView.findViewById(ResourceIds.detailContainer);
        this.titleView = itemView.findViewById(ResourceIds.titleText);
        this.detailView = itemView.findViewById(ResourceIds.detailText);
    }

    @Override
    public void bind(MypageItem item) {
        // Any other item type leaves the views with their earlier text.
        if (!(item instanceof TitleDetailItem)) {
            return;
        }

        TitleDetailItem titleItem = (TitleDetailItem)item;

        this.titleView.setText(titleItem.getTitle());
        this.detailView.setText(titleItem.getDetail());
    }
}
