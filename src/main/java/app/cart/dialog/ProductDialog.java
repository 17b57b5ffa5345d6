/*
 * Builds a product sheet at runtime: the product's name and URL, then one constrained row per item
 * group holding a title, a thumbnail and, when the group has stock entries, a column of brand
 * rows, each with a favorite toggle. The product, context, image loader and handler it uses are
 * inherited from BaseProductDialog. Each toggle click goes to the parent fragment's
 * FavoriteListener together with success and error callbacks that set the final check state. A
 * successful add plays a fly-to-tab animation. Dismiss events go to the same listener until
 * onDetach clears it.
 */
package app.cart.dialog;

import app.common.DisplayUtil;

import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;

import app.image.ImageCacheManager;

import app.product.ItemGroup;
import app.product.ProductGroup;
import app.product.ProductStock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranolix.app.msrc.widget.CheckableImageView;

import java.util.List;

/**
 * Lists a product's item groups, each with a title, an image and a column of brand rows with
 * favorite toggles. The fragment from getParentFragment() must implement FavoriteListener, and
 * favorite changes are sent to it.
 */
public class ProductDialog extends BaseProductDialog {

    /**
     * Parent fragment as FavoriteListener; set in onAttach and nulled in onDetach, which is why
     * onDismiss checks it for null.
     */
    private FavoriteListener favoriteListener;

    /**
     * 4dp in pixels: the space between a group's title and its image. Like the other size fields,
     * it stays zero until setupViews fills it.
     */
    private int gap;

    /**
     * 80dp in pixels: the fixed width of each group thumbnail.
     */
    private int imageSize;

    /**
     * 36dp in pixels: the width of each favorite toggle.
     */
    private int checkSize;

    /**
     * 16dp in pixels: the outer inset of titles and images, the bottom padding of brand rows and
     * the gap before the brand column; playFavoriteAnimation also subtracts it from the view size.
     */
    private int margin;

    /**
     * 8dp in pixels: the inner padding of each favorite toggle and the brand column's end margin.
     */
    private int padding;

    @Override
    protected int getProductImageId() {
        return ResourceIds.productImage;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.dialogProduct;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        // The sizes are converted before any view is built because every constraint helper below
        // reads the fields; divideSize stays local because only the divider uses it.
        int divideSize = (int) DisplayUtil.dpToPx(1, context);
        imageSize = (int) DisplayUtil.dpToPx(80, context);
        checkSize = (int) DisplayUtil.dpToPx(36, context);
        gap = (int) DisplayUtil.dpToPx(4, context);
        padding = (int) DisplayUtil.dpToPx(8, context);
        margin = (int) DisplayUtil.dpToPx(16, context);

        ImageView close = dialog.findViewById(ResourceIds.productClose);
        // The close icon and a tap on the root layout both dismiss the dialog rather than cancel
        // it.
        close.setOnClickListener(v -> dismissByClose(dialog, v));

        ConstraintLayout main = dialog.findViewById(ResourceIds.productRoot);
        main.setOnClickListener(v -> dismissByTap(dialog, v));

        String id = product.getId();
        String product_name = product.getName();
        String url = product.getUrl();
        TextView name = dialog.findViewById(ResourceIds.productName);
        name.setText(product_name);
        TextView url_text = dialog.findViewById(ResourceIds.productUrl);
        url_text.setText(url);
        List<ProductGroup> items = product.getItems();
        LinearLayout container = dialog.findViewById(ResourceIds.productItems);
        // Each group becomes one ConstraintLayout row added to container; an empty list adds no
        // rows.
        for(ProductGroup item : items) {
            // If the container starts empty, a 1dp grey divider goes before every row except the
            // first, so rows are separated without a leading line.
            if (container.getChildCount() > 0) {
                View divide = new View(context);
                LinearLayout.LayoutParams divideParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        divideSize
                );
                divide.setLayoutParams(divideParam);
                divide.setBackgroundColor(Color.parseColor("#cccccc"));
                container.addView(divide);
            }
            ConstraintLayout layout = new ConstraintLayout(context);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layout.setLayoutParams(layoutParam);

            // The title text comes from getId() and the thumbnail URL from getName().
            String title = item.getId();
            String imageUrl = item.getName();
            TextView titleText = new TextView(context);
            // ConstraintSet addresses views by id, so each child needs a generated id before the
            // connects below can target it.
            int titleId = View.generateViewId();
            titleText.setId(titleId);
            titleText.setText(title);
            titleText.setTextColor(Color.BLACK);
            titleText.setTextSize(12);
            layout.addView(titleText);

            ImageView image = new ImageView(context);
            int imageId = View.generateViewId();
            image.setId(imageId);
            image.setAdjustViewBounds(true);
            loadImage(image, imageUrl);
            layout.addView(image);

            ConstraintSet item_constraint = new ConstraintSet();
            // clone() copies the layout's current children, so the title and image must already be
            // added for their constraints to exist in the set.
            item_constraint.clone(layout);
            applyTitleConstraints(item_constraint, titleId);
            // The title and image rules are set up here. The final applyTo(layout) call comes only
            // after the brand column has been added, so the column's rules are included.
            applyRowConstraints(item_constraint, titleId, imageId);

            List<ProductStock> brands = item.getItems();
            // A group with no stock entries gets no brand column, and its row height comes from
            // the title and image alone.
            if (!brands.isEmpty()) {
                LinearLayout brand_layout = new LinearLayout(context);
                int brandLayoutId = View.generateViewId();
                brand_layout.setId(brandLayoutId);
                brand_layout.setOrientation(LinearLayout.VERTICAL);
                for (ProductStock brand : brands) {
                    ConstraintLayout brand_item = new ConstraintLayout(context);
                    int brandId = View.generateViewId();
                    brand_item.setId(brandId);
                    LinearLayout.LayoutParams brandParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    brand_item.setLayoutParams(brandParam);
                    // A bottom padding of one margin spaces consecutive brand rows apart.
                    brand_item.setPadding(0, 0, 0, margin);

                    String brandName = brand.getBrandLabel();
                    // Entries without a label are skipped before anything is added, and the row
                    // layout made above is dropped. The column can therefore end up empty even
                    // when brands is not.
                    if (brandName == null) {
                        continue;
                    }
                    TextView brand_name_text = new TextView(context);
                    int brandNameId = View.generateViewId();
                    brand_name_text.setId(brandNameId);
                    brand_name_text.setText(brandName);
                    brand_name_text.setTextColor(Color.BLACK);
                    brand_name_text.setTextSize(12);
                    brand_item.addView(brand_name_text);

                    String brandId2 = brand.getProductId();
                    boolean isFavorite = brand.isFlagged();
                    CheckableImageView favorite = new CheckableImageView(context);
                    int favoriteId = View.generateViewId();
                    favorite.setId(favoriteId);
                    favorite.setImageResource(IdRes.favoriteIcon);
                    favorite.setPadding(padding, padding, padding, padding);
                    favorite.setBackgroundResource(IdRes.favoriteBackground);
                    favorite.setChecked(isFavorite);
                    // Each toggle captures the product id and this entry's product id; they reach
                    // the listener as the group and brand ids.
                    favorite.setOnClickListener(v -> onFavoriteClick(favorite, id, brandId2, v));
                    brand_item.addView(favorite);

                    ConstraintSet brand_constraint = new ConstraintSet();
                    // Same clone-after-add order as the group row: both children are in brand_item
                    // before the set is built.
                    brand_constraint.clone(brand_item);
                    applyTextConstraints(brand_constraint, brandNameId);
                    applyImageConstraints(brand_constraint, favoriteId);
                    brand_constraint.applyTo(brand_item);
                    brand_layout.addView(brand_item);
                }
                layout.addView(brand_layout);

                // Adds the column's rules to the group set, which is still not applied.
                applyGroupConstraints(item_constraint, imageId, brandLayoutId);
            }
            // Applied once per row, after every child is present.
            item_constraint.applyTo(layout);
            container.addView(layout);
        }
    }

    private void applyTitleConstraints(ConstraintSet item_constraint, int titleId) {
        item_constraint.constrainWidth(titleId, ConstraintSet.WRAP_CONTENT);
        item_constraint.constrainHeight(titleId, ConstraintSet.WRAP_CONTENT);
        // Puts the title at the row's top-start corner, inset by margin on both sides.
        item_constraint.connect(titleId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin);
        item_constraint.connect(titleId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin);
    }

    private void applyRowConstraints(ConstraintSet item_constraint, int titleId, int imageId) {
        item_constraint.constrainWidth(imageId, imageSize);
        item_constraint.constrainHeight(imageId, ConstraintSet.WRAP_CONTENT);
        item_constraint.connect(imageId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin);
        // The image sits gap below the title, and its bottom is tied to the parent with margin.
        // Bias 0 keeps it at the top of that span, so the bottom link only sets the row's minimum
        // height: at density 2, 8px below the title and 32px above the row's bottom.
        item_constraint.connect(imageId, ConstraintSet.TOP, titleId, ConstraintSet.BOTTOM, gap);
        item_constraint.connect(imageId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin);
        item_constraint.setVerticalBias(imageId, 0);
    }

    private void applyTextConstraints(ConstraintSet brand_constraint, int brandNameId) {
        brand_constraint.constrainWidth(brandNameId, ConstraintSet.WRAP_CONTENT);
        brand_constraint.constrainHeight(brandNameId, ConstraintSet.WRAP_CONTENT);
        // The label is linked only vertically, so it is centred in the row's height with no
        // horizontal link.
        brand_constraint.connect(brandNameId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        brand_constraint.connect(brandNameId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
    }

    private void applyImageConstraints(ConstraintSet brand_constraint, int favoriteId) {
        brand_constraint.constrainWidth(favoriteId, checkSize);
        // A height of 0 is MATCH_CONSTRAINT, so the toggle spans the row's height between the top
        // and bottom links; it is pinned to the row's end.
        brand_constraint.constrainHeight(favoriteId, 0);
        brand_constraint.connect(favoriteId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        brand_constraint.connect(favoriteId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        brand_constraint.connect(favoriteId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        brand_constraint.setDimensionRatio(favoriteId, "w,1:1");
    }

    private void applyGroupConstraints(ConstraintSet item_constraint, int imageId, int brandLayoutId) {
        // MATCH_CONSTRAINT fills the width between the image's end plus margin and the parent's
        // end minus padding. The top lines up with the image's top, and bias 0 keeps the column up
        // there when the row is taller.
        item_constraint.constrainWidth(brandLayoutId, ConstraintSet.MATCH_CONSTRAINT);
        item_constraint.constrainHeight(brandLayoutId, ConstraintSet.WRAP_CONTENT);
        item_constraint.connect(brandLayoutId, ConstraintSet.TOP, imageId, ConstraintSet.TOP);
        item_constraint.connect(brandLayoutId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        item_constraint.setVerticalBias(brandLayoutId, 0);
        item_constraint.connect(brandLayoutId, ConstraintSet.START, imageId, ConstraintSet.END, margin);
        item_constraint.connect(brandLayoutId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, padding);
    }

    @Override
    protected int getTabIndicatorId() {
        return ResourceIds.tabIndicator;
    }

    private void loadImage(ImageView img, String urlString) {
        // A null or empty URL shows the bundled no-image bitmap and makes no request.
        if (urlString == null || urlString.isEmpty()) {
            setDefaultImage(img);
            return;
        }
        // Asks for a thumbnail by putting -120 before every .jpg, so a/b.jpg becomes a/b-120.jpg;
        // a URL without .jpg is passed on unchanged.
        String thumbUrl = urlString.replace(".jpg", "-120.jpg");
        imageLoader.loadProduct(thumbUrl, new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // Both outcomes are posted through the inherited handler rather than applied
                // inside the callback.
                handler.post(() -> img.setImageBitmap(bitmap));
            }

            @Override
            public void onError(Exception e) {
                handler.post(() -> setDefaultImage(img));
            }
        });
    }

    private void setDefaultImage(ImageView img) {
        Resources res = img.getResources();
        // With no Resources, the image is left as it is.
        if (res == null) {
            return;
        }
        Bitmap defaultBitmap = BitmapFactory.decodeResource(res, IdRes.noImage);
        img.setImageBitmap(defaultBitmap);
    }

    /**
     * Does nothing when getActivity() returns null. Example at density 2 with a 72px view: width is
     * 72 - 32 = 40 and centerX is 20. The target x is the screen x + 16 + 40 / 4 = screen x + 26,
     * and y is shifted up by the status bar height.
     */
    private void playFavoriteAnimation(CheckableImageView view) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        int width = view.getWidth() - margin;
        int height = view.getHeight() - margin;
        int centerX = width / 2;
        int centerY = height / 2;
        int statusBarHeight = DisplayUtil.getStatusBarHeight(activity);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0] + padding;
        int viewY = location[1] + padding;
        animateFlyToTab(centerX, centerY, (float) viewX + width / 4, viewY - statusBarHeight);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A null parent, or one that is not a FavoriteListener, throws during attach.
        Fragment fragment = getParentFragment();
        if (fragment == null) {
            throw new RuntimeException("parent fragment is unset");
        }
        if (!(fragment instanceof FavoriteListener)) {
            throw new RuntimeException(fragment.toString() + " must implement OnFavoriteListener");
        }
        favoriteListener = (FavoriteListener) fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so the dialog keeps no reference to the parent after detach; onDismiss checks
        // for this null.
        favoriteListener = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener hears of the dismiss before super.onDismiss runs.
        if (favoriteListener != null) {
            favoriteListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    private void onFavoriteClick(CheckableImageView favorite, String id, String brandId, View v) {
        // The state that isChecked() reports at click time is taken as the wanted one. When it is
        // checked, the favorite is added: success confirms the check and plays the animation, and
        // error unchecks. When it is not checked, the favorite is removed: success keeps it
        // unchecked, and error restores the check.
        if (favorite.isChecked()) {
            favoriteListener.addFavorite(id, brandId,
                () -> onFavoriteChecked(favorite),
                () -> clearCheckedAction(favorite)
            );
        } else {
            favoriteListener.removeFavorite(id, brandId,
                () -> clearChecked(favorite),
                () -> setCheckedAction(favorite)
            );
        }
    }

    private void onFavoriteChecked(CheckableImageView favorite) {
        favorite.setChecked(true);
        playFavoriteAnimation(favorite);
    }

    /**
     * Error path of an add: turns the toggle back to unchecked.
     */
    private static void clearCheckedAction(CheckableImageView favorite) {
        favorite.setChecked(false);
    }

    /**
     * Success path of a remove.
     */
    private static void clearChecked(CheckableImageView favorite) {
        favorite.setChecked(false);
    }

    /**
     * Error path of a remove: restores the check.
     */
    private static void setCheckedAction(CheckableImageView favorite) {
        favorite.setChecked(true);
    }

    public interface FavoriteListener {
        /**
         * successAction moves the toggle to the requested state and errorAction to the opposite
         * one, so the listener is expected to run one of them.
         */
        void addFavorite(String group_id, String brand_id, Runnable successAction, Runnable errorAction);
        void removeFavorite(String group_id, String brand_id, Runnable successAction, Runnable errorAction);

        void onDismiss(@NonNull DialogInterface dialog);
    }

    public static ProductDialog newInstance(ItemGroup games) {
        Bundle args = new Bundle();
        // Stores the group under dialog_product; this class itself never reads that key.
        args.putSerializable("dialog_product", games);
        ProductDialog dialog = new ProductDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private static void dismissByClose(Dialog dialog, View v) {
        // dismiss() rather than cancel(), so no cancel callback runs; onDismiss still passes the
        // event to the listener.
        dialog.dismiss();
    }

    private static void dismissByTap(Dialog dialog, View v) {
        dialog.dismiss();
    }

}
