package app.subbanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.product.Banner;

import java.util.List;
import java.util.Objects;

/**
 * Sub banner list: one image per banner, a tap reported to the listener.
 */
public class SubBannerAdapter extends RecyclerView.Adapter<SubBannerAdapter.SubBannerHolder> {

    public interface Listener {
        void onBannerClick(Banner banner);
    }

    private final LayoutInflater inflater;
    private final List<Banner> banners;
    private final Listener listener;
    private final ImageCacheManager imageLoader = ImageCacheManager.getInstance();

    public SubBannerAdapter(Context context, List<Banner> banners, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.banners = banners;
        this.listener = listener;
    }

    static class SubBannerHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        SubBannerHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceIds.subBannerImage);
        }
    }

    @Override
    public SubBannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubBannerHolder(inflater.inflate(LayoutRes.subBannerItem, parent, false));
    }

    @Override
    public void onBindViewHolder(SubBannerHolder holder, int position) {
        final Banner banner = banners.get(position);
        final ImageView imageView = holder.imageView;
        // Replaced on every bind so a tap reports the banner currently bound.
        holder.itemView.setOnClickListener(v -> listener.onBannerClick(banner));

        // The holder is reused as the list scrolls: the banner id on the view tells a late load
        // whether the view still shows its banner.
        final String bannerId = banner.getBannerId();
        imageView.setTag(bannerId);
        if (banner.isBitmapLoaded()) {
            imageView.setAlpha(1f);
            imageView.setImageBitmap(banner.getBitmap());
            return;
        }
        imageView.setAlpha(0f);
        imageView.setImageBitmap(null);
        imageLoader.loadBanner(banner.getImageUrl(), new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                banner.setBitmap(bitmap);
                if (!Objects.equals(bannerId, imageView.getTag())) return;
                imageView.setImageBitmap(bitmap);
                AppUtils.fadeIn(imageView);
            }

            @Override
            public void onError(Exception ex) {
                // The cell stays empty; the next bind tries again.
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }
}
