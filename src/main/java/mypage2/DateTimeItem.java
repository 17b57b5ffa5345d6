/*
 * Row data holding a title, a changeable date and a listener with separate callbacks for date and
 * time taps. Subclasses choose the view type, and DateTimeViewHolder reads all three when it
 * binds.
 */
package mypage2;

import java.util.Date;

public abstract class DateTimeItem extends MypageItem {

    public interface DateTimeListener {
        void onDateClick();
        void onTimeClick();
    }

    private final String title;
    /**
     * Not final, so the adapter can swap in a fresh date before each rebind without rebuilding the
     * list.
     */
    private Date date;
    private final DateTimeListener listener;

    DateTimeItem(String title, Date date, DateTimeListener listener) {
        this.title = title;
        this.date = date;
        this.listener = listener;
    }

    public Date getDate() {
        return this.date;
    }

    public DateTimeListener getListener() {
        return this.listener;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
