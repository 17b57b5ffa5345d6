/*
 * Shows a notice's title and body and routes two taps to a NoticeListener. A tap on the body opens
 * the detail URL, and a tap on the surrounding layout opens the notice list.
 */
package app.menu;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.ResourceIds;

class NoticeViewHolder extends MenuViewHolder {
    interface NoticeListener {
        void openNoticeList(String url);
        void openNoticeDetail(String url);
    }

    private final NoticeListener listener;
    private TextView titleView;
    private TextView bodyView;
    private ConstraintLayout noticeLayout;

    NoticeViewHolder(View itemView, NoticeListener listener) {
        super(itemView);
        this.listener = listener;
        titleView = itemView.findViewById(ResourceIds.newNotice);
        bodyView = itemView.findViewById(ResourceIds.noticeBody);
        noticeLayout = itemView.findViewById(ResourceIds.noticeLayout);
    }

    /**
     * Both handlers call the item's URL builders at tap time rather than at bind time.
     */
    private void onDetailClick(NoticeItem item, View view) { listener.openNoticeDetail(item.getDetailUrl()); }
    private void onInfoClick(NoticeItem item, View view) { listener.openNoticeList(item.getInfoUrl()); }

    @Override
    void bind(MenuItem item) {
        // A non-NoticeItem is ignored, which leaves the old text and click handlers in place.
        if (!(item instanceof NoticeItem)) {
            return;
        }

        NoticeItem noticeItem = (NoticeItem) item;
        titleView.setText(noticeItem.getTitle());
        bodyView.setText(noticeItem.getBody());

        bodyView.setOnClickListener(view -> onDetailClick(noticeItem, view));
        noticeLayout.setOnClickListener(view -> onInfoClick(noticeItem, view));
    }
}
