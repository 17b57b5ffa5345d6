/*
 * Shows one brand row: a logo image plus a nested horizontal RecyclerView of brand images. The
 * nested list and its ImageListAdapter are built once per holder in the constructor. Each bind
 * only swaps the logo and replaces the adapter's items with ImageItems built from the row's
 * Banners. Taps on a nested image come back through onItemClick and are passed to the outer
 * listener, which the adapter supplies as itself.
 */
package banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ResourceIds;
import app.gallery.ImageItem;
import app.gallery.ImageListAdapter;
import app.gallery.ImageViewHolder;
import app.product.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * ブランドバナーリストの表示用ホルダー
 */

class BrandBannerViewHolder extends BannerViewHolder implements ImageViewHolder.OnItemClickListener {

    // ブランドバナーリストアダプター
    private final ImageListAdapter adapter;
    // ロゴ画像
    private final ImageView imageView;
    // タップリスナー
    private final BrandClickListener listener;

    /**
     * ブランドバナー画像タップ時コールバック
     */
    public interface BrandClickListener {
        /**
         * ブランドバナータップ時に呼ばれる
         *
         * @param banner ブランドバナー
         */
        void onClick(Banner banner);
    }

    /**
     * コンストラクタ
     *
     * @param itemView 自身のビュー
     * @param listener クリックリスナー
     */
    BrandBannerViewHolder(View itemView, BrandClickListener listener) {
        super(itemView);
        this.imageView = itemView.findViewById(ResourceIds.brandLogoImage);
        RecyclerView recyclerView = itemView.findViewById(ResourceIds.brandBannerList);
        this.listener = listener;

        Context context = itemView.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Horizontal orientation lets the brand images scroll sideways inside the vertical outer
        // list.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Passing this makes the holder the nested adapter's item click listener, so taps reach
        // onItemClick.
        adapter = new ImageListAdapter(context, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    void bind(BannerItem item) {
        // An item of another kind is ignored rather than cast, leaving whatever was shown before.
        if (!(item instanceof BrandBannerItem)) {
            return;
        }

        final BrandBannerItem brandBannerItem = (BrandBannerItem) item;
        imageView.setImageResource(brandBannerItem.getImageResId());

        final List brands = brandBannerItem.getBrands();
        final List imageItems = new ArrayList();
        // Unchecked cast; each element must be a Banner. An empty brand list gives an empty strip.
        for (Banner brand : (List<Banner>) brands) {
            imageItems.add(ImageItem.of(brand));
        }

        // Items are replaced on every bind because a recycled holder may have shown a different
        // brand row.
        adapter.setItems(imageItems);
    }

    @Override
    public void onItemClick(Banner value) {
        // Forwards the tapped banner unchanged; in this list the listener is the
        // BannerListAdapter, which passes it to its own listener.
        listener.onClick(value);
    }
}
