/*
 * Date/time row for the preview setting. It reports PREVIEW_DATETIME, which the adapter refreshes
 * from preferences.
 */
package mypage2;

import java.util.Date;

public class PreviewDateTimeItem extends DateTimeItem {

    PreviewDateTimeItem(String title, Date date, DateTimeItem.DateTimeListener listener) {
        super(title, date, listener);
    }

    @Override
    ViewType getViewType() {
        return ViewType.PREVIEW_DATETIME;
    }
}
