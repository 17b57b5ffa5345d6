/*
 * Tappable menu row: a title plus a no-argument ClickListener that TitleLinkViewHolder attaches to
 * the row's container.
 */
package mypage2;

public class TitleLinkItem extends MypageItem {

    public interface ClickListener {
        void onClick();
    }

    /**
     * Set to true by the only constructor, so the holder always attaches the click listener.
     */
    private final boolean enabled;
    private final String title;
    private final ClickListener listener;

    TitleLinkItem(String title, ClickListener listener) {
        this.title = title;
        this.enabled = true;
        this.listener = listener;
    }

    @Override
    ViewType getViewType() {
        return ViewType.TITLE_LINK;
    }

    public ClickListener getListener() {
        return this.listener;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
