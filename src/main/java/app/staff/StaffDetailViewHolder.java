/*
 * Binds the header cell of the staff list. It hides the view, asks the StaffHeaderItem for its
 * member, and on success fills in the image, favourite toggle, profile text, an optional Instagram
 * link and a detail button. A favourite tap flips the toggle at once and disables it while
 * FavoriteStaff saves, putting it back if the save fails. The detail button is shown only while
 * the staff is not a favourite, and tapping it acts as a tap on the toggle. Events leave through
 * Listener, with onStaffViewed sent only when the loaded member differs from the one cached before
 * the call.
 */
package app.staff;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.common.AppUtils;
import app.config.BrandRegistry;
import app.config.R;
import app.device.FavoriteStaff;
import app.image.ImageCacheManager;
import app.snap.Member;
import app.snap.MemberImage;

import com.dranolix.app.msrc.widget.CheckableConstraintLayout;
import com.dranolix.app.msrc.widget.CheckableImageView;

import java.util.Locale;

class StaffDetailViewHolder extends CellViewHolder {
    private final View itemView;
    private final ImageView imageView;
    private final CheckableImageView favButton;
    private final TextView nameView;
    private final TextView subtitleView;
    private final TextView bodyTypeView;
    private final TextView colorView;
    private final CheckableConstraintLayout linkLayout;
    private final TextView linkView;
    private final TextView detailButton;
    private final TextView topsView;
    private final TextView bottomsView;
    private final TextView denimView;
    private final TextView shoesView;
    private final TextView descriptionView;

    private final Listener listener;

    StaffDetailViewHolder(View itemView, Listener listener) {
        super(itemView);
        this.itemView = itemView;
        this.listener = listener;

        imageView = itemView.findViewById(R.id.staff_image);
        favButton = itemView.findViewById(R.id.fav_staff_btn);

        nameView = itemView.findViewById(R.id.staff_name);
        subtitleView = itemView.findViewById(R.id.staff_describe);

        bodyTypeView = itemView.findViewById(R.id.staff_character);
        colorView = itemView.findViewById(R.id.staff_color);

        linkLayout = itemView.findViewById(R.id.instagram_layout);
        linkView = itemView.findViewById(R.id.instagram_text);
        detailButton = itemView.findViewById(R.id.staff_detail_tv);

        topsView = itemView.findViewById(R.id.staff_tops);
        bottomsView = itemView.findViewById(R.id.staff_bottoms);
        denimView = itemView.findViewById(R.id.staff_denim);
        shoesView = itemView.findViewById(R.id.staff_shoes);

        descriptionView = itemView.findViewById(R.id.staff_description);

        // Decides whether a drag inside the description scrolls it or the outer list.
        NestedScrollView scrollView = itemView.findViewById(R.id.staff_scrollview);
        scrollView.setOnTouchListener((View view, MotionEvent event) -> onNestedTouch(view, event));
    }

    @Override
    void bind(StaffListCell item) {
        if (!(item instanceof StaffHeaderItem)) return;
        // Stays invisible until load reports success, so a failed load leaves the cell hidden.
        itemView.setVisibility(View.INVISIBLE);
        StaffHeaderItem header = (StaffHeaderItem) item;
        // Read before load so onLoaded can tell a first fetch (null) from a cached answer.
        Member previous = header.getStaff();
        header.load((Boolean success, Member staff) -> onLoaded(previous, success, staff));
    }

    private void onLoaded(Member previous, Boolean success, Member staff) {
        if (success && staff != null) {
            itemView.setVisibility(View.VISIBLE);
            // Example: the first bind has previous null and reports the view; a rebind answered
            // from the cache has equal ids and sends nothing.
            if (previous == null || !previous.getId().equals(staff.getId())) {
                listener.onStaffViewed(staff);
            }
            bindStaff(staff);
        }
    }

    // Lets the description scroll on its own only when it is taller than the scroll view.
    private boolean onNestedTouch(View view, MotionEvent event) {
        // Returning true consumes the event, so a short description does not scroll at all.
        if (descriptionView.getHeight() < view.getHeight()) {
            return true;
        }
        // Stops the parent list from taking the drag; returning false lets the scroll view handle
        // it.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    private void bindStaff(Member staff) {
        final String staffId = staff.getId();
        ImageCacheManager cacheManager = ImageCacheManager.getInstance();
        FavoriteStaff favoriteStaff = FavoriteStaff.getInstance();

        MemberImage memberImage = staff.getImage();
        // The 640 image is also stored on the MemberImage; on error the brand picture from
        // setImage is used instead.
        cacheManager.loadCoordinate(memberImage.getUrl640(), new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                memberImage.setBitmap(bitmap);
                imageView.setImageBitmap(bitmap);
                AppUtils.fadeIn(imageView);
            }

            @Override
            public void onError(Exception exception) {
                setImage(staff);
                AppUtils.fadeIn(imageView);
            }
        });

        // The state comes from FavoriteStaff, and the click handler keeps the same instance and
        // id.
        favButton.setChecked(favoriteStaff.isFavorite(staffId));
        favButton.setOnClickListener((View view) -> onFavClick(favoriteStaff, staffId, view));

        nameView.setText(staff.getBrandName());
        subtitleView.setText(staff.getSizeLabel());

        bodyTypeView.setText(String.format(Locale.US, "骨格タイプ：%s", staff.getStyleType()));
        colorView.setText(String.format(Locale.US, "パーソナルカラー：%s", staff.getColorType()));

        String instagramUser = staff.getInstagramAccount();
        String instagramUrl = staff.getInstagramUrl();
        // The link appears only when both account and URL are non-empty; otherwise text and click
        // are cleared too.
        if (instagramUser.isEmpty() || instagramUrl.isEmpty()) {
            linkView.setText(null);
            linkLayout.setOnClickListener(null);
            linkLayout.setVisibility(View.GONE);
        } else {
            linkView.setText(instagramUser);
            linkLayout.setOnClickListener((View view) -> onLinkClick(instagramUrl, view));
            linkLayout.setVisibility(View.VISIBLE);
        }

        // INVISIBLE keeps the button's space, so the layout does not shift when the favourite
        // state changes.
        if (favButton.isChecked()) {
            detailButton.setOnClickListener(null);
            detailButton.setVisibility(View.INVISIBLE);
        } else {
            detailButton.setOnClickListener((View view) -> forwardClickToFavChecked(view));
            detailButton.setVisibility(View.VISIBLE);
        }

        topsView.setText(String.format(Locale.US, "トップス：%s", staff.getWearTops()));
        bottomsView.setText(String.format(Locale.US, "ボトム：%s", staff.getWearBottoms()));
        denimView.setText(String.format(Locale.US, "デニム：%s", staff.getWearDenim()));
        shoesView.setText(String.format(Locale.US, "靴・サンダル：%s", staff.getWearShoes()));

        descriptionView.setText(staff.getMystyling());
    }

    private void onFavClick(FavoriteStaff favoriteStaff, String staffId, View view) {
        // The stored state, not the toggle, decides the new value; disabling the toggle until the
        // callback stops a second request.
        boolean wasFavorite = favoriteStaff.isFavorite(staffId);
        boolean newFavorite = !wasFavorite;

        this.favButton.setChecked(newFavorite);
        favButton.setEnabled(false);
        favoriteStaff.setFavorite(staffId, newFavorite, (Boolean success) -> onFavChecked(staffId, newFavorite, success));

        // Adding a favourite removes the click before fading out so the button can't be tapped
        // mid-fade; removing one fades it in and adds the click once the fade ends.
        if (!wasFavorite) {
            detailButton.setOnClickListener(null);
            AppUtils.fadeOut(detailButton, () -> hideDetailButton());
        } else {
            detailButton.setVisibility(View.VISIBLE);
            AppUtils.fadeIn(detailButton, () -> showDetailButton());
        }
    }

    private void onFavChecked(String staffId, boolean isFavorite, Boolean success) {
        favButton.setEnabled(true);
        if (success) {
            // Only a successful save is reported to the listener, with the new state.
            listener.onFavToggled(staffId, isFavorite, favButton);
        } else {
            // The request failed, so the toggle and the detail button return to the stored state.
            favButton.setChecked(!isFavorite);
            // A failed add shows the button again; a failed removal hides it, the reverse of what
            // onFavClick did.
            if (isFavorite) {
                detailButton.setVisibility(View.VISIBLE);
                AppUtils.fadeIn(detailButton, () -> showDetailButton());
            } else {
                detailButton.setOnClickListener(null);
                AppUtils.fadeOut(detailButton, () -> hideDetailButton());
            }
        }
    }

    private void onLinkClick(String url, View view) {
        listener.onLinkClicked(url);
    }

    private void hideDetailButton() {
        detailButton.setVisibility(View.INVISIBLE);
    }

    private void showDetailButton() {
        detailButton.setOnClickListener((View view) -> forwardClickToFav(view));
    }

    /**
     * Both forwarders relay to onFavClick through the toggle's own click handler.
     */
    private void forwardClickToFav(View view) {
        favButton.callOnClick();
    }

    private void forwardClickToFavChecked(View view) {
        favButton.callOnClick();
    }

    private void setImage(Member staff) {
        // When the view has been measured and is narrower than the bitmap, the bitmap is scaled to
        // a width by width square. Example: width 540 and a 1080 px bitmap give 540 by 540. An
        // unknown business code clears the image.
        Integer resourceId = BrandRegistry.lookupResourceId(staff.getBusinessCode());
        if (resourceId != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(itemView.getResources(), resourceId);
            int width = itemView.getMeasuredWidth();
            if (width > 0 && width < bitmap.getWidth())
                bitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(null);
        }
    }

    interface Listener {
        void onStaffViewed(Member staff);
        void onLinkClicked(String url);
        void onFavToggled(String staffId, Boolean isFavorite, CheckableImageView favButton);
    }
}
