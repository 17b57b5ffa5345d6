/*
 * Title row built from a NewsChannel. The channel's English name becomes the title and its local
 * name the subtitle, both fixed at creation and read by TitleViewHolder.
 */
package banner;

import java.util.Objects;

import app.common.NewsChannel;

/**
 * タイトルを表す
 */
public class TitleItem extends BannerItem {

    private final String title;
    private final String subtitle;

    private TitleItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public static TitleItem create(NewsChannel channel) {
        // A null channel throws NullPointerException here, before any item is built.
        Objects.requireNonNull(channel);
        String title = channel.getEnglishName();
        String subtitle = channel.getLocalName();
        return new TitleItem(title, subtitle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    BannerItem.ViewType getType() {
        return BannerItem.ViewType.TITLE;
    }

    String getTitle() {
        return title;
    }

    String getSubtitle() {
        return subtitle;
    }
}
