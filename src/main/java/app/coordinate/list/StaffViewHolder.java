/*
 * Binds a staff cell: badge, brand, shop, size and photo. With an empty URL the photo comes from a
 * brand resource; otherwise a bitmap cached on the MemberImage is used, or ImageCacheManager loads
 * one asynchronously. The view's tag holds the bound MemberImage, so results arriving after the
 * view is rebound are dropped.
 */
package app.coordinate.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.AppUtils;
import app.config.BrandRegistry;
import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.snap.Member;
import app.snap.MemberImage;

class StaffViewHolder extends CellViewHolder {
    private final ItemClickListener listener;
    private ConstraintLayout container;
    private TextView nameText;
    private ImageView photoView;
    private TextView titleText;
    private TextView subtitleText;
    private TextView descText;
    private final ImageCacheManager imageLoader;

    StaffViewHolder(View view, ItemClickListener listener) {
        super(view);
        this.listener = listener;
        this.imageLoader = ImageCacheManager.getInstance();
        // container is the badge layout and nameText shows the badge number, despite the field
        // names.
        container = view.findViewById(ResourceIds.rankBadgeLayout);
        nameText = view.findViewById(ResourceIds.rankText);
        photoView = view.findViewById(ResourceIds.staffImage);
        titleText = view.findViewById(ResourceIds.brandNameText);
        subtitleText = view.findViewById(ResourceIds.shopNameText);
        descText = view.findViewById(ResourceIds.sizeText);
    }

    private void onItemClick(Member member, View v) {
        listener.onItemClick(member.getId());
    }

    @Override
    void bind(ListItem item) {
        if (!(item instanceof StaffItemCell staffItem)) return;

        Member member = staffItem.getStaff();
        Integer badge = staffItem.getBadge();

        // Positive or zero, any non-null badge is shown as its number.
        if (badge != null) {
            container.setVisibility(View.VISIBLE);
            nameText.setText(String.valueOf(badge));
        } else {
            container.setVisibility(View.GONE);
        }

        itemView.setOnClickListener((v) -> onItemClick(member, v));
        titleText.setText(member.getBrandName());

        String shop = member.getShopName();
        // An empty shop name hides the line and clears its text, so a recycled cell shows no stale
        // shop.
        if (shop.isEmpty()) {
            subtitleText.setVisibility(View.GONE);
            subtitleText.setText(null);
        } else {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(shop);
        }

        descText.setText(member.getSizeLabel());

        // Starts invisible so each path can fade the photo in once it is set.
        photoView.setAlpha(0f);
        MemberImage memberImage = member.getImage();
        // Marks which image this view now expects; the callbacks compare against it.
        photoView.setTag(memberImage);
        String url = memberImage.getUrl640();
        if (url.isEmpty()) {
            setPhotoFromResource(member);
            AppUtils.fadeIn(photoView);
        } else {
            Bitmap image = memberImage.getBitmap();
            if (image != null) {
                photoView.setImageBitmap(image);
                AppUtils.fadeIn(photoView);
            } else {
                imageLoader.loadCoordinate(url, new ImageCacheManager.ImageCallback() {
                    @Override
                    public void onLoaded(Bitmap image) {
                        if (photoView == null) return;
                        // Cached on the member's image even if the view was rebound, so a later
                        // bind of that member skips the load.
                        memberImage.setBitmap(image);
                        // The view now shows another member, so the image is not applied.
                        if (photoView.getTag() != memberImage) return;
                        photoView.setImageBitmap(image);
                        AppUtils.fadeIn(photoView);
                    }

                    @Override
                    public void onError(Exception error) {
                        // On failure the brand resource image is used, but only if the view still
                        // shows this member.
                        if (photoView.getTag() != memberImage) return;
                        setPhotoFromResource(member);
                        AppUtils.fadeIn(photoView);
                    }
                });
            }
        }
    }

    /**
     * Decodes the brand's resource image and scales it to a w by w square only when the measured
     * width is positive and smaller, e.g. 300 against a 600-wide bitmap gives 300x300. An unknown
     * brand clears the image.
     */
    private void setPhotoFromResource(Member member) {
        Integer resId = BrandRegistry.lookupResourceId(member.getBusinessCode());
        if (resId != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(itemView.getResources(), resId);
            int w = itemView.getMeasuredWidth();
            if (w > 0 && w < bitmap.getWidth()) {
                bitmap = Bitmap.createScaledBitmap(bitmap, w, w, false);
            }
            photoView.setImageBitmap(bitmap);
        } else {
            photoView.setImageBitmap(null);
        }
    }

    interface ItemClickListener {
        void onItemClick(String memberId);
    }
}
