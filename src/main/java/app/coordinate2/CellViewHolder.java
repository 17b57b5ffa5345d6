/*
 * Fills the layout shared by the staff and brand coordinate rows: main image, name, section
 * heading, a link and three thumbnails. bind picks the staff or brand path by the cell's runtime
 * type. Each path sets the texts and click handlers, then asks the cell for its related snaps, and
 * showThumbnails loads up to three of them into the thumbnail slots. Images load asynchronously
 * through ImageCacheManager or come from bundled resources; each view is set to alpha 0 first and
 * faded in once its bitmap is set. Taps go to the CellActions listener that the adapter supplies.
 */
package app.coordinate2;

import app.common.AppUtils;
import app.config.BrandRegistry;
import app.config.IdRes;
import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.snap.Member;
import app.snap.Snap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranolix.app.msrc.CategoryCatalog;

import java.util.List;

class CellViewHolder
        extends BaseCellViewHolder {

    /**
     * Receives this row's taps; the adapter implements it and forwards each event.
     */
    interface CellActions {
        void onStaffTapped(String memberId);

        void onThumbTapped(String snapId);

        void onBrandTapped(String businessCode);
    }

    private final ConstraintLayout container;
    private final ImageView mainImage;
    private final TextView nameText;
    private final TextView moreLink;
    private final TextView sectionText;
    private final ImageView thumbOne;
    private final ImageView thumbTwo;
    private final ImageView thumbThree;
    private final CellActions listener;

    CellViewHolder(View view, CellActions listener) {
        super(view);
        this.listener = listener;
        this.container = view.findViewById(ResourceIds.otherCoordinateLayout);
        this.mainImage = view.findViewById(ResourceIds.otherCoordinateImage);
        this.nameText = view.findViewById(ResourceIds.otherCoordinateName);
        this.sectionText = view.findViewById(ResourceIds.otherCoordinateTitle);
        this.thumbOne = view.findViewById(ResourceIds.otherCoordinateThumbnail1);
        this.thumbTwo = view.findViewById(ResourceIds.otherCoordinateThumbnail2);
        this.thumbThree = view.findViewById(ResourceIds.otherCoordinateThumbnail3);
        this.moreLink = view.findViewById(ResourceIds.otherCoordinateMore);
    }

    /**
     * On the brand path the main image comes from a bundled resource looked up by the snap's
     * business code, not from the network.
     */
    private void bindBrandCell(BrandCoordinateCell cell) {
        Snap snap = cell.getItem();
        // Hidden so the fade-in starts from invisible; when there is no resource the image is
        // cleared and stays hidden.
        mainImage.setAlpha(0.0f);
        Integer resId = BrandRegistry.lookupResourceId(snap.getBusinessCode());
        if (resId != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(itemView.getResources(), resId.intValue());
            int width = itemView.getMeasuredWidth();
            // Scales to a width-by-width square only when the row has been measured and is
            // narrower than the bitmap. A 360-pixel row and a 720-pixel bitmap give 360 by 360; an
            // unmeasured row (width 0) or a smaller bitmap keeps the original.
            Bitmap scaled = width > 0 && width < bitmap.getWidth()
                    ? Bitmap.createScaledBitmap(bitmap, width, width, false)
                    : bitmap;
            mainImage.setImageBitmap(scaled);
            AppUtils.fadeIn(mainImage);
        } else {
            mainImage.setImageBitmap(null);
        }
        String businessCode = snap.getBusinessCode();
        // An empty code gives a null listener, which also removes a listener left by an earlier
        // bind of this recycled holder; the row and the link share the listener.
        View.OnClickListener onBrandClick = businessCode.isEmpty()
                ? null
                : view -> onBrandClicked(businessCode, view);
        container.setOnClickListener(onBrandClick);
        CategoryCatalog.getInstance().findMapEntryByKey(businessCode);
        nameText.setText(snap.getBrandName());
        sectionText.setText("その他のスタッフコーディネート");
        // The cell may answer at once from what it kept or later after a fetch.
        cell.loadRelated((found, items) -> onBrandRelated(found, items));
        moreLink.setText("スタッフコーデ一覧はこちら");
        moreLink.setOnClickListener(onBrandClick);
    }

    /**
     * On the staff path the main image is the staff member's picture from the network, with the
     * brand resource as the fallback.
     */
    private void bindStaffCell(StaffCoordinateCell cell) {
        Member member = cell.getStaff();
        mainImage.setAlpha(0.0f);
        ImageCacheManager.getInstance().loadCoordinate(member.getImage().getUrl(), new ImageCacheManager.ImageCallback() {
            @Override
            public void onError(Exception exception) {
                // When the download fails, shows the brand image scaled to a square, or clears the
                // image if there is no resource; the view fades in either way.
                Integer resId = BrandRegistry.lookupResourceId(member.getBusinessCode());
                if (resId != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(itemView.getResources(), resId.intValue());
                    int width = itemView.getMeasuredWidth();
                    Bitmap scaled = width > 0 && width < bitmap.getWidth()
                            ? Bitmap.createScaledBitmap(bitmap, width, width, false)
                            : bitmap;
                    getMainImage(CellViewHolder.this).setImageBitmap(scaled);
                } else {
                    getMainImage(CellViewHolder.this).setImageBitmap(null);
                }
                AppUtils.fadeIn(getMainImage(CellViewHolder.this));
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                // Scales to the row width with a height from Snap.scaleHeight, under the same rule
                // that the row must be measured and narrower than the bitmap.
                int width = itemView.getMeasuredWidth();
                Bitmap scaled = width > 0 && width < bitmap.getWidth()
                        ? Bitmap.createScaledBitmap(bitmap, width, Snap.scaleHeight(width), false)
                        : bitmap;
                getMainImage(CellViewHolder.this).setImageBitmap(scaled);
                AppUtils.fadeIn(getMainImage(CellViewHolder.this));
            }
        });
        View.OnClickListener onStaffClick = view -> onStaffClicked(member, view);
        container.setOnClickListener(onStaffClick);
        nameText.setText(member.getNickName());
        sectionText.setText("このスタッフのコーディネート");
        cell.loadRelated((found, items) -> onStaffRelated(found, items));
        moreLink.setText("このスタッフのコーディネートはこちら");
        moreLink.setOnClickListener(onStaffClick);
    }

    private void onBrandClicked(String businessCode, View view) {
        this.listener.onBrandTapped(businessCode);
    }

    /**
     * A failure or a null list leaves the thumbnails as they were.
     */
    private void onBrandRelated(Boolean success, List items) {
        if (success && items != null) {
            showThumbnails(items);
        }
    }

    private void onStaffClicked(Member member, View view) {
        this.listener.onStaffTapped(member.getId());
    }

    private void onStaffRelated(Boolean success, List items) {
        if (success && items != null) {
            showThumbnails(items);
        }
    }

    private void onThumbOneClicked(Snap snap, View view) {
        this.listener.onThumbTapped(snap.getId());
        AppUtils.fadeIn(thumbOne);
    }

    private void onThumbTwoClicked(Snap snap, View view) {
        this.listener.onThumbTapped(snap.getId());
        AppUtils.fadeIn(thumbTwo);
    }

    private void onThumbThreeClicked(Snap snap, View view) {
        this.listener.onThumbTapped(snap.getId());
        AppUtils.fadeIn(thumbThree);
    }

    /**
     * Takes the scale width from the thumbnail view itself, not from the row, and shows the
     * placeholder resource when the download fails.
     */
    private void loadThumbnail(ImageView imageView, String url) {
        imageView.setAlpha(0.0f);
        ImageCacheManager.getInstance().loadCoordinate(url, new ImageCacheManager.ImageCallback() {
            @Override
            public void onError(Exception exception) {
                Bitmap bitmap = BitmapFactory.decodeResource(itemView.getResources(), IdRes.placeholderImage);
                int width = imageView.getMeasuredWidth();
                Bitmap scaled = width > 0 && width < bitmap.getWidth()
                        ? Bitmap.createScaledBitmap(bitmap, width, Snap.scaleHeight(width), false)
                        : bitmap;
                imageView.setImageBitmap(scaled);
                AppUtils.fadeIn(imageView);
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                int width = imageView.getMeasuredWidth();
                Bitmap scaled = width > 0 && width < bitmap.getWidth()
                        ? Bitmap.createScaledBitmap(bitmap, width, Snap.scaleHeight(width), false)
                        : bitmap;
                imageView.setImageBitmap(scaled);
                AppUtils.fadeIn(imageView);
            }
        });
    }

    /**
     * Fills the slots in list order, one per item, up to three; with two items only the first two
     * slots get an image and a click handler.
     */
    private void showThumbnails(List items) {
        int count = items.size();
        if (count >= 1) {
            Snap first = (Snap) items.get(0);
            loadThumbnail(thumbOne, first.getImage().getUrl());
            thumbOne.setOnClickListener(view -> onThumbOneClicked(first, view));
        }
        if (count >= 2) {
            Snap second = (Snap) items.get(1);
            loadThumbnail(thumbTwo, second.getImage().getUrl());
            thumbTwo.setOnClickListener(view -> onThumbTwoClicked(second, view));
        }
        if (count >= 3) {
            Snap third = (Snap) items.get(2);
            loadThumbnail(thumbThree, third.getImage().getUrl());
            thumbThree.setOnClickListener(view -> onThumbThreeClicked(third, view));
        }
    }

    /**
     * Other cell types, such as DetailCell, are ignored here; the adapter gives them a different
     * holder.
     */
    @Override
    void bind(ListCell cell) {
        if (cell instanceof StaffCoordinateCell) {
            bindStaffCell((StaffCoordinateCell) cell);
        } else if (cell instanceof BrandCoordinateCell) {
            bindBrandCell((BrandCoordinateCell) cell);
        }
    }

    /**
     * Gives the anonymous image callbacks in bindStaffCell access to the main image view.
     */
    static ImageView getMainImage(CellViewHolder holder) {
        return holder.mainImage;
    }
}
