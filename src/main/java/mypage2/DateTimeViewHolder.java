/*
 * Binds a DateTimeItem into a row with a title and separate date and time texts, and forwards each
 * tap to the item's DateTimeListener.
 */
package mypage2;

import app.common.DateUtils;

import android.view.View;
import android.widget.TextView;

import java.util.Date;

import app.config.ResourceIds;

public class DateTimeViewHolder extends BaseViewHolder {

    private TextView titleView;
    private TextView dateView;
    private TextView timeView;

    DateTimeViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(ResourceIds.titleText);
        this.dateView = itemView.findViewById(ResourceIds.dateText);
        this.timeView = itemView.findViewById(ResourceIds.timeText);
    }

    @Override
    public void bind(MypageItem item) {
        // Any other item type is ignored, so the views keep whatever an earlier bind put in them.
        if (!(item instanceof DateTimeItem)) {
            return;
        }

        DateTimeItem dateTimeItem = (DateTimeItem) item;
        DateTimeItem.DateTimeListener listener = dateTimeItem.getListener();

        this.titleView.setText(dateTimeItem.getTitle());

        Date date = dateTimeItem.getDate();

        // The same Date feeds both strings: one pattern keeps the calendar day and the other the
        // 24-hour clock time.
        String formattedDate = DateUtils.formatDate(date, "yyyy-MM-dd");
        String formattedTime = DateUtils.formatDate(date, "HH:mm");

        this.dateView.setText(formattedDate);
        // The listeners are replaced on every bind, so a recycled row calls the listener of the
        // item it now shows, not the one it showed before.
        this.dateView.setOnClickListener((view) -> onDateClick(listener, view));

        this.timeView.setText(formattedTime);
        this.timeView.setOnClickListener((view) -> onTimeClick(listener, view));
    }

    private static void onDateClick(DateTimeItem.DateTimeListener listener, View view) {
        listener.onDateClick();
    }

    private static void onTimeClick(DateTimeItem.DateTimeListener listener, View view) {
        listener.onTimeClick();
    }
}
