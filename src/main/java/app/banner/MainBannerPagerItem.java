package app.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.common.AppUtils;
import app.common.PointItem;
import app.image.ImageCacheManager;
import app.product.Banner;

/**
 * One page of the main banner carousel: the banner image, and a tap reported to the adapter's
 * listener.
 */
public class MainBannerPagerItem extends PointItem {
    private final Banner banner;
    private MainBannerPagerAdapter.Listener listener;
    private ImageView imageView;

    public MainBannerPagerItem(Banner banner) {
        this.banner = banner;
    }

    public Banner getBanner() {
        return banner;
    }

    void setListener(MainBannerPagerAdapter.Listener listener) {
        this.listener = listener;
    }

    private void onPageClick(View view) {
        if (listener != null) {
            listener.onClick(this);
        }
    }

    @Override
    protected View createView(@NonNull Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setOnClickListener(this::onPageClick);
        imageView = view;
        return view;
    }

    /**
     * A bitmap the banner already holds is shown at once; otherwise it is loaded and faded in.
     * The loaded bitmap is kept on the banner, so the copies of this page share one load.
     */
    @Override
    protected void onBind() {
        final ImageView view = imageView;
        if (banner.isBitmapLoaded()) {
            view.setAlpha(1f);
            view.setImageBitmap(banner.getBitmap());
            return;
        }
        view.setAlpha(0f);
        ImageCacheManager.getInstance().loadBanner(banner.getImageUrl(), new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                banner.setBitmap(bitmap);
                // The page may have been recycled while loading; its old view is left alone.
                if (imageView != view) return;
                view.setImageBitmap(bitmap);
                AppUtils.fadeIn(view);
            }

            @Override
            public void onError(Exception ex) {
                // The page stays empty; the next bind tries again.
            }
        });
    }

    @Override
    protected void onRecycle() {
        imageView = null;
    }

    @NonNull
    @Override
    protected PointItem copy() {
        MainBannerPagerItem item = new MainBannerPagerItem(banner);
        item.setListener(listener);
        return item;
    }

    /**
     * Copies share the banner object, so a page matches the real item it was copied from.
     */
    @Override
    protected boolean isSameItem(@NonNull PointItem item) {
        return (item instanceof MainBannerPagerItem) && ((MainBannerPagerItem) item).banner == banner;
    }
}
