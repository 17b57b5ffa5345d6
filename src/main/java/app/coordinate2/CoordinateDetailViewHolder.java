/*
 * Binds one detail cell: an image pager with prev and next buttons, a coordinate favorite toggle,
 * a staff like toggle tied to a cart button, the member thumbnail, and text rows. Both toggles
 * update the view first: the button is flipped and disabled, then the favorites store's callback
 * enables it again, reverts it on failure and reports success through CoordinateActions. The cart
 * button is visible and clickable only while the like is off, and each like change or failed
 * request fades it in or out to match. Image-load callbacks check boundMemberImage, so a recycled
 * holder ignores loads started for an earlier cell.
 */
package app.coordinate2;

import app.device.FavoriteCoordinates;
import app.device.FavoriteStaff;
import app.device.FlagStore;

import app.common.AppUtils;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.CheckableConstraintLayout;
import com.dranolix.app.msrc.widget.CheckableImageView;
import com.dranolix.app.msrc.widget.coordinate.detail.CoordinateDetailImageViewPager;

import app.snap.ImageSet;
import app.snap.Member;
import app.snap.MemberImage;
import app.snap.Snap;

import app.image.ImageCacheManager;

import app.config.BrandRegistry;
import app.config.ResourceIds;

import java.util.ArrayList;
import java.util.List;

class CoordinateDetailViewHolder extends BaseCellViewHolder {
    private final CoordinateDetailImageViewPager imagePager;
    private final ImageView prevButton, nextButton, shareButton;
    private final CheckableImageView favoriteButton, likeButton;
    private final TextView titleText, subtitleText, priceText, brandText, cartButton;
    private final CheckableConstraintLayout brandLayout;
    private final CoordinateActions listener;
    /**
     * Set in bind before the thumbnail load starts; callbacks compare against it to detect that
     * the holder was rebound.
     */
    private MemberImage boundMemberImage;

    CoordinateDetailViewHolder(View view, CoordinateActions actions) {
        super(view);
        listener = actions;
        imagePager = view.findViewById(ResourceIds.coordinate_detail_image_pager);
        prevButton = view.findViewById(ResourceIds.coordinate_detail_prev_button);
        prevButton.setOnClickListener(this::onPrevClicked);
        nextButton = view.findViewById(ResourceIds.coordinate_detail_next_button);
        nextButton.setOnClickListener(this::onNextClicked);
        favoriteButton = view.findViewById(ResourceIds.coordinate_detail_favorite_button);
        shareButton = view.findViewById(ResourceIds.coordinate_detail_share_button);
        likeButton = view.findViewById(ResourceIds.coordinate_detail_like_button);
        titleText = view.findViewById(ResourceIds.coordinate_detail_title);
        subtitleText = view.findViewById(ResourceIds.coordinate_detail_subtitle);
        priceText = view.findViewById(ResourceIds.coordinate_detail_price);
        brandLayout = view.findViewById(ResourceIds.coordinate_detail_brand_layout);
        brandText = view.findViewById(ResourceIds.coordinate_detail_brand_text);
        cartButton = view.findViewById(ResourceIds.coordinate_detail_cart_button);
    }

    /**
     * These buttons are only visible when the cell has more than one image.
     */
    private void onPrevClicked(View view) {
        this.imagePager.setCurrentItem(this.imagePager.getCurrentItem() - 1, true);
    }

    private void onNextClicked(View view) {
        this.imagePager.setCurrentItem(this.imagePager.getCurrentItem() + 1, true);
    }

    /**
     * Cart button click while the like is off: it replays a tap on the like button, so the cart
     * path runs the same toggle as the like button.
     */
    private void triggerLike(View view) {
        this.likeButton.callOnClick();
    }

    private void onBrandClicked(String url, View view) {
        this.listener.onBrandClick(url);
    }

    /**
     * Reads the stored state rather than the button, flips the button and disables it until
     * onLikeResult. Unliking brings the cart button back, clickable once the fade-in ends; liking
     * removes its click listener first and then fades it out.
     */
    private void onLikeClicked(FavoriteStaff favoriteStaff, String selection, View view) {
        boolean favorite = favoriteStaff.isFavorite(selection);
        boolean isFavorite = !favorite;
        this.likeButton.setChecked(isFavorite);
        this.likeButton.setEnabled(false);
        favoriteStaff.setFavorite(selection, isFavorite, (success) -> onLikeResult(selection, isFavorite, success));
        if (favorite) {
            this.cartButton.setVisibility(View.VISIBLE);
            AppUtils.fadeIn(this.cartButton, this::enableCartButton);
        }
        else {
            this.cartButton.setOnClickListener(null);
            AppUtils.fadeOut(this.cartButton, this::hideCartButton);
        }
    }

    private void enableCartButton() {
        this.cartButton.setOnClickListener(this::onCartClicked);
    }

    /**
     * Ignores taps while a like request is pending, because the like button stays disabled until
     * its result arrives.
     */
    private void onCartClicked(View view) {
        if (!this.likeButton.isEnabled()) {
            return;
        }
        this.likeButton.callOnClick();
    }

    private void hideCartButton() {
        this.cartButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Example: a failed request to set true unchecks the button and brings the cart button back,
     * matching the state before the tap.
     */
    private void onLikeResult(String str, boolean isFavorite, Boolean success) {
        this.likeButton.setEnabled(true);
        if (success) {
            this.listener.onLikeSettled(str, isFavorite, this.likeButton);
        }
        else {
            // The request failed, so the toggle and the cart button return to the stored state.
            this.likeButton.setChecked(!isFavorite);
            if (isFavorite) {
                this.cartButton.setVisibility(View.VISIBLE);
                AppUtils.fadeIn(this.cartButton, this::enableCartButton);
            }
            else {
                this.cartButton.setOnClickListener(null);
                AppUtils.fadeOut(this.cartButton, this::hideCartButton);
            }
        }
    }

    private void onShareClicked(String str, View view) {
        this.listener.onShare(str);
    }

    @Override
    void bind(ListCell cellData) {
        if (!(cellData instanceof DetailCell)) {
            return;
        }
        DetailCell item = (DetailCell) cellData;
        final Snap coordinate = item.getItem();
        final String coordinateId = coordinate.getId();
        List<String> images = new ArrayList<>();
        images.add(coordinate.getImage().getUrl1000());
        for (ImageSet sub : (List<ImageSet>) coordinate.getSubImages()) {
            images.add(sub.getUrl1000());
        }
        this.imagePager.setImageUrlList(images);
        if (images.size() > 1) {
            this.prevButton.setVisibility(View.VISIBLE);
            this.nextButton.setVisibility(View.VISIBLE);
        }
        else {
            this.prevButton.setVisibility(View.GONE);
            this.nextButton.setVisibility(View.GONE);
        }
        final FavoriteCoordinates favoriteCoordinates = FavoriteCoordinates.getInstance();
        // The initial check state comes from the favorites store, not from earlier button state.
        this.favoriteButton.setChecked(favoriteCoordinates.isFavorite(coordinateId));
        //Favorite, Cart
        this.favoriteButton.setOnClickListener(new View.OnClickListener() {
            // Taken once when the listener is created and used as the dialog's context.
            private final MainActivity activity = BrandRegistry.getInstance().getActivity();

            // On success it notifies onLikeChanged; on failure it restores the previous check
            // state. Either way the button is enabled again.
            private void onFavoriteResult(String coordinateId, boolean isFavorite, Boolean success) {
                CoordinateDetailViewHolder.this.favoriteButton.setEnabled(true);
                if (success) {
                    CoordinateDetailViewHolder.this.listener.onLikeChanged(coordinateId, isFavorite, CoordinateDetailViewHolder.this.favoriteButton);
                }
                else {
                    CoordinateDetailViewHolder.this.favoriteButton.setChecked(!isFavorite);
                }
            }

            private void updateFavorite(boolean isFavorite) {
                favoriteCoordinates.setFavorite(coordinateId, isFavorite, (success) -> onFavoriteResult(coordinateId, isFavorite, success));
            }

            // Both dialog buttons add the favorite; only the positive one also syncs the
            // coordinate into FlagStore first.
            private void onCartConfirmed(@NonNull Snap coordinate, DialogInterface dialogInterface, int position) {
                FlagStore.getInstance().sync(coordinate);
                updateFavorite(true);
            }

            private void onCartCancelled(DialogInterface dialogInterface, int position) {
                updateFavorite(true);
            }

            @Override
            public void onClick(View view) {
                // Adding asks first through a non-cancelable dialog, so one of the two buttons
                // must be chosen before the request runs; removing runs at once.
                boolean isFavorite = favoriteCoordinates.isFavorite(coordinateId);
                CoordinateDetailViewHolder.this.favoriteButton.setChecked(!isFavorite);
                CoordinateDetailViewHolder.this.favoriteButton.setEnabled(false);
                if (!isFavorite) {
                    (new AlertDialog.Builder(this.activity))
                        .setTitle("StyleStage")
                        .setMessage("コーディネートに紐づく商品を追加しますか？")
                        .setPositiveButton("はい", (dialog, which) -> onCartConfirmed(coordinate, dialog, which))
                        .setNegativeButton("いいえ", (dialog, which) -> onCartCancelled(dialog, which))
                        .setCancelable(false)
                        .show();
                }
                else {
                    updateFavorite(false);
                }
            }
        });
        //Share
        final String staffId = coordinate.getMemberId();
        final MemberImage nativeImage = coordinate.getMemberImage();
        // Assigned before the load starts so that the callbacks can tell whether this holder still
        // shows the same image.
        this.boundMemberImage = nativeImage;
        this.shareButton.setOnClickListener((view) -> onShareClicked(staffId, view));
        ImageCacheManager.getInstance().loadCoordinate(nativeImage.getUrl200(), new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                //set
                nativeImage.setThumbnailBitmap(bitmap);
                if (CoordinateDetailViewHolder.this.boundMemberImage != nativeImage) {
                    return;
                }
                CoordinateDetailViewHolder.this.shareButton.setImageBitmap(bitmap);
                //effecte
                AppUtils.fadeIn(CoordinateDetailViewHolder.this.shareButton);
            }

            @Override
            public void onError(Exception exception) {
                if (CoordinateDetailViewHolder.this.boundMemberImage != nativeImage) {
                    return;
                }
                // Fallback image looked up by the coordinate's business code. It is scaled to a
                // width-by-width square only when the item is measured and narrower than the
                // bitmap, e.g. 300 px against 600 px gives 300 x 300; an unmeasured width of 0
                // keeps the original size.
                Integer brandDetail = BrandRegistry.lookupResourceId(coordinate.getBusinessCode());
                if (brandDetail != null) {
                    //decode
                    Resources res = CoordinateDetailViewHolder.this.itemView.getResources();
                    Bitmap bitmap = BitmapFactory.decodeResource(res, brandDetail.intValue());
                    //resize
                    int width = CoordinateDetailViewHolder.this.itemView.getMeasuredWidth();
                    Bitmap resized = width > 0 && width < bitmap.getWidth() ? Bitmap.createScaledBitmap(bitmap, width, width, false) : bitmap;
                    CoordinateDetailViewHolder.this.shareButton.setImageBitmap(resized);
                }
                else {
                    // With no fallback resource the thumbnail is cleared, but it still fades in.
                    CoordinateDetailViewHolder.this.shareButton.setImageBitmap(null);
                }
                //effecte
                AppUtils.fadeIn(CoordinateDetailViewHolder.this.shareButton);
            }
        });
        final FavoriteStaff favoriteStaff = FavoriteStaff.getInstance();
        this.likeButton.setChecked(favoriteStaff.isFavorite(staffId));
        this.likeButton.setOnClickListener((view) -> onLikeClicked(favoriteStaff, staffId, view));
        this.titleText.setText(coordinate.getBrandName());
        final String shopName = coordinate.getShopName();
        // An empty shop name hides the subtitle row and clears its text.
        if (shopName.isEmpty()) {
            this.subtitleText.setVisibility(View.GONE);
            this.subtitleText.setText(null);
        }
        else {
            this.subtitleText.setVisibility(View.VISIBLE);
            this.subtitleText.setText(shopName);
        }
        this.priceText.setText(coordinate.getSizeLabel());
        Member staff = item.getStaff();
        final String instagramAccount = staff.getInstagramAccount();
        final String instagramUrl = staff.getInstagramUrl();
        // The link row shows only when both the account and the url are non-empty; a tap passes
        // the url to onBrandClick.
        if (instagramAccount.isEmpty() || instagramUrl.isEmpty()) {
            this.brandText.setText(null);
            this.brandLayout.setOnClickListener(null);
            this.brandLayout.setVisibility(View.GONE);
        }
        else {
            this.brandText.setText(instagramAccount);
            this.brandLayout.setOnClickListener((view) -> onBrandClicked(instagramUrl, view));
            this.brandLayout.setVisibility(View.VISIBLE);
        }
        //この商品を追加するボタン
        if (this.likeButton.isChecked()) {
            this.cartButton.setOnClickListener(null);
            this.cartButton.setVisibility(View.INVISIBLE);
        }
        else {
            this.cartButton.setOnClickListener(this::triggerLike);
            this.cartButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks from the cell. onShare gets the staff id from the share button. onLikeChanged runs
     * after a successful coordinate favorite change, and onLikeSettled after a successful staff
     * like change.
     */
    interface CoordinateActions {
        void onShare(String url);

        void onLikeChanged(String id, Boolean isFavorite, CheckableImageView favoriteButton);

        void onBrandClick(String url);

        void onLikeSettled(String id, Boolean isFavorite, CheckableImageView likeButton);
    }
}
