/*
 * Base dialog fragment that reads an ItemGroup from its arguments in onCreate, then builds a
 * full-screen transparent Dialog in onCreateDialog from the layout and view ids a subclass
 * supplies. It hands that dialog to setupViews. Before setupViews runs, the dialog's tab indicator
 * is synced with the activity's own indicator and the flying product image is looked up, so
 * animateFlyToTab has its views from then on. That animation raises the image, flies it toward the
 * tab bar while fading, nudges the tab indicator, and can end with a blink of the favorite tab.
 * The fields set in onAttach (context, main-thread handler, image cache) are shared with
 * subclasses and package helpers.
 */
package app.cart.dialog;

import app.common.DisplayUtil;

import app.image.ImageCacheManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dranolix.app.msrc.widget.ImageTextButton;
import com.dranolix.app.msrc.widget.TabIndicator;

import app.product.ItemGroup;

import java.io.Serializable;

import app.config.DimenIds;
import app.config.ResourceIds;

/**
 * BaseProductDialog is the base class for product-related dialog fragments.
 *
 * It provides:
 * - Dialog lifecycle management (onCreateDialog, safe showing)
 * - Common product data handling (ItemGroup)
 * - Shared UI utilities (tab indicator, product image, fly animation)
 * - Layout abstraction for subclasses
 */
public abstract class BaseProductDialog extends DialogFragment {
    /**
     * Default tag for show when the caller passes none. Untagged shows therefore share one slot,
     * and a second one is skipped while the first is still present.
     */
    private static final String TAG = "t3.b";

    /**
     * Handler on the main looper, created in onAttach; callbacks that may arrive on other threads,
     * such as ImageLoadCallback, post their view updates through it.
     */
    protected Handler handler;
    /**
     * Context captured in onAttach and used to construct the Dialog, so onCreateDialog relies on
     * onAttach having run first, which the fragment lifecycle ensures.
     */
    protected Context context;
    /**
     * Product read from the "dialog_product" argument in onCreate; any other value there makes
     * onCreate throw, so it is non-null afterwards.
     */
    protected ItemGroup product;
    /**
     * Shared ImageCacheManager singleton obtained in onAttach; subclasses load thumbnails through
     * it.
     */
    protected ImageCacheManager imageLoader;
    /**
     * The dialog's own tab indicator, looked up in onCreateDialog; null when the layout has no
     * view with getTabIndicatorId(), in which case syncing and the fly animation are both skipped.
     */
    private TabIndicator tabIndicator;
    /**
     * Image view moved by animateFlyToTab; a null value there also makes the animation return
     * early.
     */
    private ImageView productImage;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        imageLoader = ImageCacheManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments
        Bundle bundle = getArguments();
        // Arguments are mandatory; subclasses are expected to set them in a factory such as
        // CartItemDialog.newInstance before the fragment is shown.
        if (bundle == null)
            throw new RuntimeException("arguments is unset");

        // Serializable
        Serializable object = bundle.getSerializable("dialog_product");
        // The instanceof test also rejects a missing key, because null is not an instance of
        // anything, so product is never left null.
        if (!(object instanceof ItemGroup))
            throw new RuntimeException("require serializable type is DialogProduct");

        product = (ItemGroup) object;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls below, since they search the
        // dialog's inflated layout.
        Dialog dialog = new Dialog(context);

        // Content View
        dialog.setContentView(getLayoutId());

        // Tab Indicator
        tabIndicator = dialog.findViewById(getTabIndicatorId());
        // Runs before setupViews so the subclass already sees the dialog's indicator showing the
        // same selected tab and badge as the activity's.
        syncTabIndicator();

        // Product Image
        productImage = dialog.findViewById(getProductImageId());

        // Setup View
        setupViews(dialog);

        // A transparent window background and MATCH_PARENT size leave only the layout's own
        // drawing visible, spanning the full window.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }

    /**
     * Shows at most one dialog per tag. It returns without showing when manager is null, when
     * isStateSaved() is true before or after the tag lookup, or when a fragment already holds the
     * tag.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }

        if (manager.isStateSaved()) {
            return;
        }

        if (tag == null) {
            tag = TAG;
        }

        if (manager.findFragmentByTag(tag) != null) {
            return;
        }

        if (manager.isStateSaved()) {
            return;
        }

        super.show(manager, tag);
    }

    /**
     * Layout resource set as the dialog's content view.
     */
    protected abstract int getLayoutId();

    /**
     * Id of the TabIndicator inside that layout; a missing view leaves tabIndicator null and
     * disables syncing and the animation.
     */
    protected abstract int getTabIndicatorId();

    /**
     * Id of the ImageView that animateFlyToTab positions and animates.
     */
    protected abstract int getProductImageId();

    /**
     * Called once from onCreateDialog after the content view, tab indicator and product image are
     * in place; subclasses bind their own views here.
     */
    protected abstract void setupViews(Dialog dialog);

    /**
     * Copies the selected tab and badge count from the activity's TabIndicator
     * (ResourceIds.tabIndicator) into the dialog's copy. A missing dialog indicator, activity or
     * activity indicator makes it return with nothing changed.
     */
    private void syncTabIndicator() {
        if (tabIndicator == null)
            return;

        Activity activity = getActivity();
        if (activity == null)
            return;

        TabIndicator masterTabIndicator = activity.findViewById(ResourceIds.tabIndicator);
        if (masterTabIndicator == null)
            return;

        TabIndicator.TabId selectedTab = masterTabIndicator.getSelectedTabId();
        int badge = masterTabIndicator.getBadge();
        tabIndicator.setSelectTabId(selectedTab);
        tabIndicator.setBadge(badge);
    }

    /**
     * Places productImage at (beginX, beginY) with size width x height. The image rises by 1.4
     * heights while fading in from 0.7 alpha over 200 ms. After a 600 ms offset it flies to the
     * tab bar while fading out and is hidden when done. When the rise starts, the tab indicator
     * begins its nudge. Returns without doing anything when either view is missing.
     */
    protected void animateFlyToTab(int width, int height, float beginX, float beginY) {
        if (tabIndicator == null || productImage == null) {
            return;
        }

        // Clears any animation still running so a new call starts from the new position; the
        // layout params are replaced with ConstraintLayout ones carrying the given size.
        productImage.clearAnimation();
        productImage.setLayoutParams(new ConstraintLayout.LayoutParams(width, height));
        productImage.setX(beginX);
        productImage.setY(beginY);

        // Peak of the rise, for example beginY 768 and height 32 give endY = 768 - 44.8 = 723.2.
        float endY = beginY - (float) (height * 1.4);
        // Distance of the tab nudge, read from a dimension resource as whole pixels.
        float translateY = getResources().getDimensionPixelSize(DimenIds.DIMEN_8);

        // "Up" animation
        TranslateAnimation animUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, translateY,
                Animation.RELATIVE_TO_SELF, 0.0f);
        // animUp moves the tab indicator from translateY pixels below its place back to its place
        // over 200 ms; fill-after keeps it there.
        animUp.setDuration(200L);
        animUp.setFillAfter(true);

        // "Down" animation
        TranslateAnimation animDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, translateY);
        // animDown then moves the tab from its place down by translateY over 500 ms; its start
        // offset, the fly duration plus 1200 ms, is set at the end of this method once that
        // duration is known.
        animDown.setDuration(500L);

        // "Up & Down" animation
        AnimationSet animUpDown = new AnimationSet(true);
        // Passing true shares one interpolator across both halves; this set is started only from
        // the start callback of animFadeInTranslate.
        animUpDown.addAnimation(animUp);
        animUpDown.addAnimation(animDown);

        // "Fade in" animation
        AlphaAnimation animFadeIn = new AlphaAnimation(0.7f, 1.0f);
        // "Translate" Animation
        TranslateAnimation animTranslate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, endY - beginY);

        // Rise phase for the image: alpha 0.7 to 1.0 combined with a move of endY - beginY, which
        // is negative, both taking the set's 200 ms.
        AnimationSet animFadeInTranslate = new AnimationSet(false);
        animFadeInTranslate.addAnimation(animFadeIn);
        animFadeInTranslate.addAnimation(animTranslate);
        animFadeInTranslate.setDuration(200L);
        animFadeInTranslate.setFillAfter(true);
        // When the rise starts, the tab nudge begins and the image is made visible again, since
        // the end of an earlier fly left it GONE.
        animFadeInTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Start "Judder" animation
                TabIndicator tab = getTabIndicator(BaseProductDialog.this);
                tab.startAnimation(animUpDown);
                // visible product image view
                View image = getProductImage(BaseProductDialog.this);
                image.setVisibility((View.VISIBLE));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // "Fly to tab" Animation
        float x0 = beginX;
        float y0 = endY;
        // Target x is 1.5 fifths of the screen width, the centre of the second of five equal
        // columns: a 1080-pixel-wide screen gives 1080 / 5 * 3 / 2 = 324. Target y is the tab
        // indicator's y within its parent.
        float x1 = DisplayUtil.getScreenSize(context).x / 5 * 3.0f / 2.0f;
        float y1 = tabIndicator.getY();

        // Duration
        double distance = Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
        // Speed is fixed at 750 pixels per second. For example, from (532, 723.2) to (324, 1800)
        // the distance is about 1096.7, which gives 1462 ms before DisplayUtil.scaleDuration
        // adjusts it.
        distance /= 750.0;
        int duration = (int) (distance * 1000.0);
        duration = (int) DisplayUtil.scaleDuration(duration, context);

        AlphaAnimation animFadeOut = new AlphaAnimation(1.0f, 0.0f);
        // "Translate" Animation
        TranslateAnimation animFlyTranslate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, x1 - x0,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, y1 - y0);

        // Fly phase: it fades to 0 while translating by (x1 - x0, y1 - y0) from the risen
        // position. The 600 ms start offset keeps the image at its peak for 400 ms after the 200
        // ms rise, and the image is set GONE when the phase ends.
        AnimationSet animFlyAnimation = new AnimationSet(false);
        animFlyAnimation.addAnimation(animFadeOut);
        animFlyAnimation.addAnimation(animFlyTranslate);
        animFlyAnimation.setDuration(duration);
        animFlyAnimation.setStartOffset(600L);
        animFlyAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Gone product image view
                View imageView = getProductImage(BaseProductDialog.this);
                imageView.setVisibility(View.GONE);
            }
        });

        // "Heart judder" animation on the favorite tab
        ImageTextButton tabFavorite = tabIndicator.findViewById(TabIndicator.TabId.FAVORITE.getResId());
        // Favorite-tab blink: alpha 1 to 0.3 over 150 ms, then 0.3 back to 1 starting at 150 ms,
        // 300 ms in total; fill-after leaves the tab fully opaque.
        AlphaAnimation animFavoriteTabDiscolor = new AlphaAnimation(1.0f, 0.3f);
        animFavoriteTabDiscolor.setDuration(150);
        animFavoriteTabDiscolor.setFillAfter(true);
        AlphaAnimation animFavoriteTabTranslucentReturn = new AlphaAnimation(0.3f, 1.0f);
        animFavoriteTabTranslucentReturn.setDuration(150);
        animFavoriteTabTranslucentReturn.setFillAfter(true);
        animFavoriteTabTranslucentReturn.setStartOffset(150);
        AnimationSet heartJudderAnim = new AnimationSet(true);
        heartJudderAnim.addAnimation(animFavoriteTabDiscolor);
        heartJudderAnim.addAnimation(animFavoriteTabTranslucentReturn);

        // Outer set plays the rise and the fly on the image under one linear interpolator; its end
        // callback decides whether the favorite tab blinks.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.addAnimation(animFadeInTranslate);
        animSet.addAnimation(animFlyAnimation);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View imageView = getProductImage(BaseProductDialog.this);
                // The blink runs only when the image still reports an animation at this moment;
                // otherwise it is skipped.
                if (imageView.getAnimation() == null) {
                    return;
                }
                tabFavorite.startAnimation(heartJudderAnim);
            }
        });

        // Delay "Down" animation
        animDown.setStartOffset(duration + 1200);

        // Start animation
        productImage.startAnimation(animSet);
    }

    /**
     * Reads the field when called, so the anonymous listeners use the view current at callback
     * time.
     */
    private ImageView getProductImage(BaseProductDialog dialog) {
        return dialog.productImage;
    }

    /**
     * Same field read for the tab indicator, used when the rise phase starts.
     */
    private TabIndicator getTabIndicator(BaseProductDialog dialog) {
        return dialog.tabIndicator;
    }
}
