/*
 * Shows a HeaderItem's title and subtitle in two text views found once in the constructor.
 */
package app.coordinate;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

public class HeaderViewHolder extends BaseHolder {

    private TextView titleView;
    private TextView subtitleView;

    HeaderViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(ResourceIds.topHeaderTitle);
        subtitleView = itemView.findViewById(ResourceIds.topHeaderSubtitle);
    }

    @Override
    public void bind(TopItem item) {
        // A non-header item leaves the text views unchanged, so a recycled holder keeps its
        // earlier text.
        if (!(item instanceof HeaderItem)) return;

        HeaderItem headerItem = (HeaderItem) item;
        titleView.setText(headerItem.getTitle());
        subtitleView.setText(headerItem.getSubtitle());
    }
}
