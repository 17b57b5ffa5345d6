package app.staff;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppUtils;
import app.config.IdRes;
import app.config.ResourceIds;
import app.device.FavoriteCoordinates;
import app.image.ImageCacheManager;
import app.snap.Snap;

import com.dranolix.app.msrc.widget.CheckableImageView;

/**
 * Coordinate cell of the staff grid. It uses the coordinate list cell layout; a tap opens the
 * coordinate page.
 */
class StaffCoordinateViewHolder extends CellViewHolder {
    private final StaffCellAdapter.CellListener listener;
    private final ImageView photoView;
    private final ImageView logoView;
    private final TextView nameView;
    private final TextView subtitleView;
    private final TextView sizeView;
    private final CheckableImageView favoriteButton;
    private String boundCoordinateId;

    StaffCoordinateViewHolder(View view, StaffCellAdapter.CellListener listener) {
        super(view);
        this.listener = listener;
        this.photoView = (ImageView) view.findViewById(ResourceIds.coordinatePhotoImage);
        this.logoView = (ImageView) view.findViewById(ResourceIds.coordinateLogoImage);
        this.nameView = (TextView) view.findViewById(ResourceIds.coordinateNameText);
        this.subtitleView = (TextView) view.findViewById(ResourceIds.coordinateSubtitleText);
        this.sizeView = (TextView) view.findViewById(ResourceIds.coordinatePriceText);
        this.favoriteButton = (CheckableImageView) view.findViewById(ResourceIds.coordinateFavoriteButton);
    }

    @Override
    void bind(StaffListCell item) {
        if (!(item instanceof StaffCoordinateItem)) {
            return;
        }
        Snap coordinate = ((StaffCoordinateItem) item).getCoordinate();
        String coordinateId = coordinate.getId();
        boundCoordinateId = coordinateId;
        FavoriteCoordinates favoriteCoordinates = FavoriteCoordinates.getInstance();

        // The host opens the coordinate screen of this id.
        itemView.setOnClickListener(v -> listener.openTarget(coordinateId));

        nameView.setText(coordinate.getBrandName());
        String shopName = coordinate.getShopName();
        // An empty shop name hides the subtitle; the text is cleared for recycled holders.
        if (shopName == null || shopName.isEmpty()) {
            subtitleView.setVisibility(View.GONE);
            subtitleView.setText(null);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(shopName);
        }
        sizeView.setText(coordinate.getSizeLabel());

        favoriteButton.setChecked(favoriteCoordinates.isFavorite(coordinateId));
        favoriteButton.setOnClickListener(v -> onFavoriteClick(favoriteCoordinates, coordinateId));

        ImageCacheManager cache = ImageCacheManager.getInstance();
        // Alpha 0 hides the previous bitmap of a recycled holder until the new image fades in.
        photoView.setAlpha(0.0f);
        cache.loadCoordinate(coordinate.getImage().getUrl(), new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (!TextUtils.equals(coordinateId, boundCoordinateId)) {
                    return;
                }
                photoView.setImageBitmap(scale(bitmap));
                AppUtils.fadeIn(photoView);
            }

            @Override
            public void onError(Exception ex) {
                if (!TextUtils.equals(coordinateId, boundCoordinateId)) {
                    return;
                }
                photoView.setImageBitmap(scale(BitmapFactory.decodeResource(itemView.getResources(), IdRes.noImage)));
                AppUtils.fadeIn(photoView);
            }
        });
        logoView.setAlpha(0.0f);
        cache.loadCoordinate(coordinate.getMemberImage().getThumbnailUrl(), new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (!TextUtils.equals(coordinateId, boundCoordinateId)) {
                    return;
                }
                logoView.setImageBitmap(bitmap);
                AppUtils.fadeIn(logoView);
            }

            @Override
            public void onError(Exception ex) {
                if (!TextUtils.equals(coordinateId, boundCoordinateId)) {
                    return;
                }
                logoView.setImageBitmap(null);
            }
        });
    }

    // Scales a bitmap wider than the measured cell down to the cell width, keeping the photo ratio.
    private Bitmap scale(Bitmap bitmap) {
        int width = itemView.getMeasuredWidth();
        return width > 0 && width < bitmap.getWidth()
                ? Bitmap.createScaledBitmap(bitmap, width, Snap.scaleHeight(width), false)
                : bitmap;
    }

    // The toggle shows at once; the button stays disabled until the server answers.
    private void onFavoriteClick(FavoriteCoordinates favoriteCoordinates, String coordinateId) {
        boolean newState = !favoriteCoordinates.isFavorite(coordinateId);
        favoriteButton.setChecked(newState);
        favoriteButton.setEnabled(false);
        favoriteCoordinates.setFavorite(coordinateId, newState, (Boolean success) -> {
            favoriteButton.setEnabled(true);
            if (success) {
                listener.onFavToggled(coordinateId, newState, favoriteButton);
            } else {
                favoriteButton.setChecked(!newState);
            }
        });
    }
}
