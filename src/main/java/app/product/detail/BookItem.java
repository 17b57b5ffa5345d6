/*
 * A pager page that shows one book's cover, title, stock count, stock label and detail line for
 * LoopingPagerAdapter. createView inflates the layout only once but binds it on every call. bind
 * fills the texts and loads the cover through ImageCacheManager, keeping the bitmap so that a
 * rebind of the same view reuses it. release drops the views and the cached bitmap. copy and
 * findMatchingIndex compare items by their five data fields, which is how the adapter maps window
 * copies back to source positions.
 */
package app.product.detail;

import app.common.ProductInfoFormatter;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.image.ImageCacheManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BookItem extends PagerItem {

    private final String coverUrl;
    private final String name;
    private final String subtitle;
    private final String stockCount;
    private final Map details;
    private ImageCacheManager imageLoader;
    private View itemView;
    private ImageView coverView;
    private TextView titleView;
    private TextView countView;
    private TextView stockView;
    private TextView detailView;
    /**
     * A successful load sets this and showPlaceholder or release clear it; while it is true, bind
     * shows loadedBitmap without asking the loader again.
     */
    private boolean imageLoaded = false;
    private Bitmap loadedBitmap = null;

    private BookItem(String coverUrl, String name, String subtitle, String stockCount, Map details) {
        this.coverUrl = coverUrl;
        this.name = name;
        this.subtitle = subtitle;
        this.stockCount = stockCount;
        this.details = details;
    }

    private void bind(View.OnClickListener clickListener) {
        setTextOrHide(titleView, ProductInfoFormatter.formatSpecs(name, subtitle));
        setTextOrHide(countView, stockCount);
        setTextOrHide(stockView, buildStockText());
        setTextOrHide(detailView, buildDetailText());
        coverView.setOnClickListener(clickListener);

        if (imageLoaded) {
            coverView.setImageBitmap(loadedBitmap);
            return;
        }

        String url = coverUrl;
        if (url == null || url.isEmpty()) {
            showPlaceholder();
            return;
        }

        // The cover stays hidden and fully transparent until the bitmap arrives, so the fade-in
        // starts from nothing rather than from a stale image.
        coverView.setVisibility(View.INVISIBLE);
        coverView.setAlpha(0f);
        // Every ".jpg" in the URL is rewritten, so "a/b.jpg" becomes "a/b-750.jpg"; a URL without
        // ".jpg" is requested unchanged.
        String optimizedUrl = url.replace(".jpg", "-750.jpg");
        imageLoader.loadProduct(optimizedUrl, new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // The bitmap is stored before the null check, so a load that finishes after
                // release is still reused by the next bind; coverView is null after release, and
                // then nothing is drawn.
                loadedBitmap = bitmap;
                imageLoaded = true;
                if (coverView == null) {
                    return;
                }
                coverView.setImageBitmap(bitmap);
                coverView.setVisibility(View.VISIBLE);
                coverView.animate().setDuration(300).alpha(1f).start();
            }

            @Override
            public void onError(Exception error) {
                // showPlaceholder also resets imageLoaded, so the next bind tries the load again.
                showPlaceholder();
            }
        });
    }

    /**
     * This is the null-safe equality used by all five matches helpers: two nulls match, and a null
     * never matches a non-null value.
     */
    private boolean matchesStockCount(String stockCount) {
        if (stockCount == null) {
            return this.stockCount == null;
        }
        return stockCount.equals(this.stockCount);
    }

    private boolean matchesCoverUrl(String coverUrl) {
        if (coverUrl == null) {
            return this.coverUrl == null;
        }
        return coverUrl.equals(this.coverUrl);
    }

    private boolean matchesName(String name) {
        if (name == null) {
            return this.name == null;
        }
        return name.equals(this.name);
    }

    private boolean matchesSubtitle(String subtitle) {
        if (subtitle == null) {
            return this.subtitle == null;
        }
        return subtitle.equals(this.subtitle);
    }

    private boolean matchesDetails(Map details) {
        if (details == null) {
            return this.details == null;
        }
        return details.equals(this.details);
    }

    /**
     * Stock count and details are null, so bind hides the count, stock and detail rows.
     */
    public static BookItem createSimple(String coverUrl, String name, String subtitle) {
        return new BookItem(coverUrl, name, subtitle, null, null);
    }

    public static BookItem createWithSizes(String coverUrl, String name, String subtitle, String stockCount, Map details) {
        return new BookItem(coverUrl, name, subtitle, stockCount, details);
    }

    /**
     * Each key is joined directly to its value, and entries are separated by " / " in the map's
     * iteration order; for example, S→10 and M→12 give "S10 / M12". Keys and values must be
     * Strings, or the casts throw ClassCastException.
     */
    private String buildDetailText() {
        if (details == null || details.isEmpty()) {
            return null;
        }
        StringBuilder output = new StringBuilder();
        for (Map.Entry entry : (Set<Map.Entry>) details.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (output.length() > 0) {
                output.append(" / ");
            }
            output.append(key).append(value);
        }
        return output.toString();
    }

    /**
     * A non-empty count is wrapped in the stock label, so "12" gives 在庫(12); a null or empty count
     * gives null, which hides the row.
     */
    private String buildStockText() {
        if (stockCount == null || stockCount.isEmpty()) {
            return null;
        }
        return String.format(Locale.US, "在庫(%s)", stockCount);
    }

    private boolean isSameItem(BookItem other) {
        return matchesCoverUrl(other.coverUrl)
                && matchesName(other.name)
                && matchesSubtitle(other.subtitle)
                && matchesStockCount(other.stockCount)
                && matchesDetails(other.details);
    }

    private void showPlaceholder() {
        if (coverView == null) {
            return;
        }
        Bitmap placeholder = BitmapFactory.decodeResource(coverView.getResources(), IdRes.placeholderImage);
        coverView.setImageBitmap(placeholder);
        coverView.setVisibility(View.VISIBLE);
        coverView.setAlpha(1f);
        imageLoaded = false;
    }

    /**
     * Null hides the row with GONE so it takes no space; any non-null text, even an empty one,
     * keeps the row visible.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        textView.setText(text);
    }

    /**
     * Views are looked up only on the first call after construction or release; later calls rebind
     * the same views with the new click listener.
     */
    @Override
    View createView(Context context, View.OnClickListener clickListener) {
        if (itemView == null) {
            imageLoader = ImageCacheManager.getInstance();
            itemView = View.inflate(context, LayoutRes.bookItem, null);
            coverView = (ImageView) itemView.findViewById(ResourceIds.bookCover);
            titleView = (TextView) itemView.findViewById(ResourceIds.bookTitle);
            countView = (TextView) itemView.findViewById(ResourceIds.bookCount);
            stockView = (TextView) itemView.findViewById(ResourceIds.bookStock);
            detailView = (TextView) itemView.findViewById(ResourceIds.bookDetail);
        }
        bind(clickListener);
        return itemView;
    }

    @Override
    int findMatchingIndex(List list) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            PagerItem item = (PagerItem) list.get(i);
            if (item instanceof BookItem) {
                BookItem other = (BookItem) item;
                if (isSameItem(other)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    boolean matchesView(Object object) {
        return object.equals(itemView);
    }

    @Override
    void release() {
        itemView = null;
        coverView = null;
        titleView = null;
        countView = null;
        stockView = null;
        detailView = null;
        imageLoaded = false;
        loadedBitmap = null;
    }

    @Override
    BookItem copy() {
        return new BookItem(coverUrl, name, subtitle, stockCount, details);
    }

    String getCoverUrl() {
        return coverUrl;
    }

    String getName() {
        return name;
    }

    String getSubtitle() {
        return subtitle;
    }
}
