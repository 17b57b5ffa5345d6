/*
 * Carries only the click callback for the live row; LiveViewHolder attaches it to the row's
 * container and the row uses the LIVE view type.
 */
package app.coordinate;

/**
 * TOPレイアウト生成のためのヘルパークラスです。
 */
public class LiveItem extends TopItem {

    private final LiveClickListener listener;

    LiveItem(LiveClickListener listener) {
        this.listener = listener;
    }


    @Override
    ViewType getViewType() {
        return ViewType.LIVE;
    }

    public LiveClickListener getListener() {
        return listener;
    }


    public interface LiveClickListener {
        /**
         * LIVE情報をクリックしました。
         */
        void onClick();
    }
}
