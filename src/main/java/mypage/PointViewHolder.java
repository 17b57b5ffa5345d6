/*
 * Binds a PointItem: the validity text goes into the message view and the styled amount into the
 * point view. Other item types leave the views unchanged.
 */
package mypage;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

public class PointViewHolder extends MyPageViewHolder {
    private TextView titleView;
    private TextView valueView;

    PointViewHolder(View view) {
        super(view);
        this.titleView = (TextView) view.findViewById(ResourceIds.messageText);
        this.valueView = (TextView) view.findViewById(ResourceIds.pointText);
    }

    @Override
    public void bindItem(MyPageItem item) {
        if (!(item instanceof PointItem)) {
            return;
        }
        this.titleView.setText(((PointItem) item).getValidUntilText());
        this.valueView.setText(((PointItem) item).getPointsText());
    }
}
