/*
 * Mutable holder for one menu row's caption, badge, title, subtitle, image URL and click listener.
 * Every field starts null and is filled through its setter.
 */
package app.product;

import android.view.View;

public class MenuItem {

    private String caption;
    private String badge;
    private String imageUrl;
    private String title;
    private String subtitle;
    /**
     * Stored as given; this class never invokes it and only hands it back through the getter.
     */
    private View.OnClickListener onClickListener;

    public String getCaption() {
        return caption;
    }

    public String getBadge() {
        return badge;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
