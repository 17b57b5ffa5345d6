package app.banner;

import androidx.annotation.NonNull;

import app.common.LoopPagerAdapter;

import java.util.List;

/**
 * Looping adapter of the main banner carousel. The window starts at the first banner and keeps
 * edge pages on each side, edge being the pager's off-screen page limit.
 */
public class MainBannerPagerAdapter extends LoopPagerAdapter {

    public interface Listener {
        void onClick(MainBannerPagerItem item);
    }

    public MainBannerPagerAdapter(@NonNull List<MainBannerPagerItem> items, int edge, Listener listener) {
        super(withListener(items, listener), 0, edge);
    }

    /**
     * The listener must be on the items before the window copies them in the super constructor.
     */
    private static List<MainBannerPagerItem> withListener(List<MainBannerPagerItem> items, Listener listener) {
        for (MainBannerPagerItem item : items) {
            item.setListener(listener);
        }
        return items;
    }
}
