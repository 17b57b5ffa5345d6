/*
 * Shows one coordinate row: bind fills the brand, shop and size texts, loads the photo and logo
 * through ImageCacheManager, and wires taps on the row and on the favorite button. Row taps and
 * favorite results go out through CoordinateListener, which the adapter implements. The favorite
 * button flips its check at once and stays disabled until FavoriteCoordinates reports back through
 * the setFavorite callback. Holders are reused, so each image callback compares boundCoordinate
 * with the coordinate it was started for and drops any result that arrives after a rebind.
 */
package app.coordinate.list;

import app.device.FavoriteCoordinates;
import app.device.FlagStore;
import app.image.ImageCacheManager;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.CheckableImageView;

import app.common.AppUtils;
import app.config.BrandRegistry;
import app.config.IdRes;
import app.config.ResourceIds;
import app.snap.Snap;

// コーデのリストでのコーデ1行分
class CoordinateCellViewHolder extends CellViewHolder {
    /**
     * Callbacks to the owner: onMessage gets the tapped coordinate's id, and onFavoriteChanged
     * gets a successful favorite change together with the button that shows it.
     */
    interface CoordinateListener {
        void onMessage(String message);
        void onFavoriteChanged(String id,Boolean state,CheckableImageView imageView);
    }
    private final CoordinateListener listener;
    private final ImageView photoView;
    private final ImageView logoView;
    private final TextView nameView;
    private final TextView subtitleView;
    private final TextView priceView;
    private final CheckableImageView favoriteButton;
    // The coordinate most recently bound to this holder
    private Snap boundCoordinate;

    /**
     * Looks up each child view once; bind reuses them for every coordinate the holder shows.
     */
    CoordinateCellViewHolder(View view, CoordinateListener listener) {
        super(view);
        this.listener = listener;
        this.photoView = (ImageView) view.findViewById(ResourceIds.coordinatePhotoImage);
        this.logoView = (ImageView) view.findViewById(ResourceIds.coordinateLogoImage);
        this.nameView = (TextView) view.findViewById(ResourceIds.coordinateNameText);
        this.subtitleView = (TextView) view.findViewById(ResourceIds.coordinateSubtitleText);
        this.priceView = (TextView) view.findViewById(ResourceIds.coordinatePriceText);
        this.favoriteButton = (CheckableImageView) view.findViewById(app.config.ResourceIds.coordinateFavoriteButton);
    }

    // セルがタップされたら呼ばれる
    private void onItemClick(String coordinateId, View v) {
        // Only the coordinate id is passed on; the tapped view is not used.
        this.listener.onMessage(coordinateId);
    }
    // アイテムビューに引数のcoordinateのリソースを適用
    @Override
    void bind(ListItem item) {
        // Any item that is not a CoordinateItem leaves the views as they were.
        if (!(item instanceof CoordinateItem)) {
            return;
        }
        Snap coordinate = ((CoordinateItem)item).getCoordinate();
        String coordinateId = coordinate.getId();
        ImageCacheManager cache = ImageCacheManager.getInstance();
        FavoriteCoordinates favoriteCoordinates = FavoriteCoordinates.getInstance();

        // The listener is replaced on every bind, so a recycled row reports the id of the
        // coordinate it shows now.
        this.itemView.setOnClickListener((View v) -> onItemClick(coordinateId, v));

        this.nameView.setText(coordinate.getBrandName());
        String shopRaw = coordinate.getShopName();
        // An empty shop name hides the subtitle with GONE, so it takes no space, and clears any
        // text left over from an earlier row.
        if (shopRaw.isEmpty()) {
            this.subtitleView.setVisibility(View.GONE);
            this.subtitleView.setText(null);
        } else {
            this.subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(shopRaw);
        }
        this.priceView.setText(coordinate.getSizeLabel());

        // The check state is set from FavoriteCoordinates on every bind, so a recycled row does
        // not keep the previous row's state.
        boolean isFaved = favoriteCoordinates.isFavorite(coordinateId);
        this.favoriteButton.setChecked(isFaved);
        this.favoriteButton.setOnClickListener(new View.OnClickListener(){
            // Taken when this listener is created and used as the dialog's context.
            private final MainActivity activity = BrandRegistry.getInstance().getActivity();

            // YESを選択した場合はsyncしてからお気に入り登録する
            private void onConfirmYes(Snap snap, DialogInterface dialog, int which) {
                FlagStore.getInstance().sync(snap);
                this.updateFavorite(true);
            }
            // NOを選択した場合もお気に入り登録はする
            private void onConfirmNo(DialogInterface dialog, int which) {
                this.updateFavorite(true);
            }
            // ボタンを有効に戻し、成功時は登録したお気に入りを画面に反映するリスナーに通知
            private void onFavoriteResult(String coordinateId, boolean nextState, Boolean success) {
                CoordinateCellViewHolder.this.favoriteButton.setEnabled(true);
                if (!success) {
                    CoordinateCellViewHolder.this.favoriteButton.setChecked(!nextState);
                    return;
                }
                // 登録したお気に入りを画面に反映するリスナー
                CoordinateCellViewHolder.this.listener.onFavoriteChanged(coordinateId,nextState,CoordinateCellViewHolder.this.favoriteButton);
            }
            // お気に入り状態を更新し、結果をonFavoriteResultへ渡す
            private void updateFavorite(final boolean nextState) {
                favoriteCoordinates.setFavorite(coordinateId, nextState, (Boolean success) -> this.onFavoriteResult(coordinateId, nextState, success));
            }
            @Override
            public void onClick(View v) {
                // Read again at tap time, so a change made after bind decides whether this tap
                // adds or removes the favorite.
                boolean isFaved = favoriteCoordinates.isFavorite(coordinateId);  // favoriteCoordinatesにコーデが含まれているか
                // The check flips before the request finishes, and the button is disabled so a
                // second tap can't start another request; onFavoriteResult re-enables it and
                // undoes the flip on failure.
                CoordinateCellViewHolder.this.favoriteButton.setChecked(!isFaved);
                CoordinateCellViewHolder.this.favoriteButton.setEnabled(false);
                // 1.追加時
                if (!isFaved) {

                    // The dialog can't be cancelled, so the user must pick a button, and either
                    // choice ends in updateFavorite(true), which re-enables the button. Only Yes
                    // calls FlagStore.sync first.
                    new AlertDialog.Builder(this.activity)
                            .setTitle("Mode Stage")
                            .setMessage("コーディネートに紐づく商品を追加しますか？")
                            .setPositiveButton("はい", (dialog, which) -> this.onConfirmYes(coordinate, dialog, which))
                            .setNegativeButton("いいえ", (dialog, which) -> this.onConfirmNo(dialog, which))
                            .setCancelable(false)
                            .show();
                } else {
                    // 2.削除時
                    this.updateFavorite(false);
                }
            }
        });
        // The photo starts fully transparent, and fadeIn shows it once a bitmap or the fallback
        // image is set.
        this.photoView.setAlpha(0.0f);
        // Recorded before the load starts, so the callbacks, which may run later, can tell whether
        // the holder has been rebound.
        this.boundCoordinate = coordinate;
        cache.loadCoordinate(coordinate.getImage().getUrl(), new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // Identity check: if the holder now shows another coordinate, this late result is
                // dropped and can't overwrite the newer photo.
                if (CoordinateCellViewHolder.this.boundCoordinate != coordinate) {
                    return;
                }
                // 画像がビューの幅よりも大きい場合、画像をwidthに応じて拡大縮小してscaledに入れる
                int width = CoordinateCellViewHolder.this.itemView.getMeasuredWidth();
                // Only downscales. With a measured width of 360 and a 720-wide bitmap, it scales
                // to width 360 and height Snap.scaleHeight(360). A width of 0 (not yet measured),
                // or one at least as wide as the bitmap, keeps the bitmap as is.
                Bitmap scaled = width > 0 && width < bitmap.getWidth()
                        ? Bitmap.createScaledBitmap(bitmap, width, Snap.scaleHeight(width), false)
                        : bitmap;
                CoordinateCellViewHolder.this.photoView.setImageBitmap(scaled);
                AppUtils.fadeIn(CoordinateCellViewHolder.this.photoView);
            }
            @Override
            public void onError(Exception ex) {
                if (CoordinateCellViewHolder.this.boundCoordinate != coordinate) {
                    return;
                }
                // On a load error the bundled noImage resource is shown, sized by the same rule as
                // a loaded photo.
                Bitmap bitmap = BitmapFactory.decodeResource(CoordinateCellViewHolder.this.itemView.getResources(), IdRes.noImage);
                int width = CoordinateCellViewHolder.this.itemView.getMeasuredWidth();
                Bitmap scaled = width > 0 && width < bitmap.getWidth()
                        ? Bitmap.createScaledBitmap(bitmap, width, Snap.scaleHeight(width), false)
                        : bitmap;
                CoordinateCellViewHolder.this.photoView.setImageBitmap(scaled);
                AppUtils.fadeIn(CoordinateCellViewHolder.this.photoView);
            }
        });

        // ロゴ
        this.logoView.setAlpha(0.0f);
        // The logo comes from the member image's thumbnail URL and goes through the same
        // loadCoordinate call and identity check as the photo.
        cache.loadCoordinate(coordinate.getMemberImage().getThumbnailUrl(),new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (CoordinateCellViewHolder.this.boundCoordinate != coordinate) {
                    return;
                }
                CoordinateCellViewHolder.this.logoView.setImageBitmap(bitmap);
                AppUtils.fadeIn(CoordinateCellViewHolder.this.logoView);
            }

            @Override
            public void onError(Exception ex) {
                if (CoordinateCellViewHolder.this.boundCoordinate != coordinate) {
                    return;
                }
                Bitmap bitmap;

                // Fallback logo chosen by business code. When no resource is mapped, the logo is
                // cleared and stays transparent, because fadeIn is skipped.
                Integer id = BrandRegistry.lookupResourceId(coordinate.getBusinessCode());
                if (id == null) {
                    CoordinateCellViewHolder.this.logoView.setImageBitmap(null);
                    return;
                } else {
                    bitmap  = BitmapFactory.decodeResource(CoordinateCellViewHolder.this.itemView.getResources(), id);
                }
                CoordinateCellViewHolder.this.logoView.setImageBitmap(bitmap);
                AppUtils.fadeIn(CoordinateCellViewHolder.this.logoView);
            }
        });
    }
}
