/*
 * The square version of the circle swatch. setup builds a solid square, outlined in grey only for
 * opaque white, or for "mix" a square split into four colored quarters with a grey border. dotSize
 * comes from the screen width at construction, and setupWithSize can override it before building.
 * Only the two- and three-argument constructors exist, so an AttributeSet, possibly null, must
 * always be passed.
 */
package com.dranolix.app.msrc.widget;

import app.common.DisplayUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

@SuppressWarnings("SuspiciousNameCombination")
public class ColorPalletRectangle extends AppCompatImageView {

    //サイズは 端末の幅が360dp 以上の場合は、12dp, 360dp 未満の場合は 8dp とする
    private int dotSize;
    /**
     * Border width in pixels: 1dp, truncated to int. It is shared by the white outline and the mix
     * border.
     */
    private int strokeWidth;
    private int strokeColor;

    public ColorPalletRectangle(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPalletRectangle(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes(context);
    }

    @NonNull
    private Drawable createSolidDrawable(final int color, final boolean hasStroke) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The intrinsic size of dotSize square is what the ImageView uses for wrap_content.
        drawable.setSize(dotSize, dotSize);
        drawable.setColor(color);

        // 白の場合は strokeColor をつける
        if (hasStroke) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    @SuppressWarnings({"UnnecessaryLocalVariable"})
    @NonNull
    private Drawable createMixDrawable() {
        // 色を指定する
        final int halfSize = dotSize / 2;

        // 左上
        final GradientDrawable topLeftDrawable = new GradientDrawable();
        // halfSize is dotSize/2 rounded down. Unlike the circle, the quarters have no corner
        // radii, so they meet as a plain square.
        topLeftDrawable.setShape(GradientDrawable.RECTANGLE);
        topLeftDrawable.setSize(halfSize, halfSize);
        topLeftDrawable.setColor(Color.parseColor("#ff3b3b")); // 赤

        // 上右
        final GradientDrawable topRightDrawable = new GradientDrawable();
        topRightDrawable.setShape(GradientDrawable.RECTANGLE);
        topRightDrawable.setSize(halfSize, halfSize);
        topRightDrawable.setColor(Color.parseColor("#1b821d")); // 緑

        // 左下
        final GradientDrawable bottomLeftDrawable = new GradientDrawable();
        bottomLeftDrawable.setShape(GradientDrawable.RECTANGLE);
        bottomLeftDrawable.setSize(halfSize, halfSize);
        bottomLeftDrawable.setColor(Color.parseColor("#fff32d")); // 黄

        // 右下
        final GradientDrawable bottomRightDrawable = new GradientDrawable();
        bottomRightDrawable.setShape(GradientDrawable.RECTANGLE);
        bottomRightDrawable.setSize(halfSize, halfSize);
        bottomRightDrawable.setColor(Color.parseColor("#2154e4")); // 青

        // ストローク
        final GradientDrawable roundDrawable = new GradientDrawable();
        // A transparent rectangle with only a stroke. It has no inset, so it covers the full
        // bounds, and it is listed last, so it draws over the quarters.
        roundDrawable.setShape(GradientDrawable.RECTANGLE);
        roundDrawable.setStroke(strokeWidth, strokeColor);

        // Each quarter's halfSize size plus its halfSize inset makes the drawable 2×halfSize wide.
        // For example, dotSize 25 gives a 24-pixel mix square against a 25-pixel solid one.
        final LayerDrawable ld = new LayerDrawable(new Drawable[]{
                topLeftDrawable, topRightDrawable, bottomLeftDrawable, bottomRightDrawable,
                roundDrawable
        });
        // レイヤー化 左, 上, 右, 下 に余白をつける
        ld.setLayerInset(0, 0, 0, halfSize, halfSize);  // 4象限の左上
        // The arguments are layer, left, top, right, bottom. Two halfSize insets pin each layer to
        // one quadrant.
        ld.setLayerInset(1, halfSize, 0, 0, halfSize);  //   右上
        ld.setLayerInset(2, 0, halfSize, halfSize, 0);  //   左下
        ld.setLayerInset(3, halfSize, halfSize, 0, 0);  //   右下
        return ld;
    }

    /**
     * Below 360dp of screen width the dot is 8dp; at exactly 360dp or more it is 12dp, because
     * compare returns 0 at 360. The pixel values are truncated by the int casts.
     */
    private void initSizes(@NonNull final Context context) {
        final Point size = DisplayUtil.getDisplaySize(context);
        final float dSize = DisplayUtil.pxToDp(size.x, context);

        //サイズは 端末の幅が360dp 以上の場合は、12dp, 360dp 未満の場合は 8dp とする
        if (Float.compare(dSize, 360f) < 0) {
            dotSize = (int) DisplayUtil.dpToPx(8, context);
        } else {
            dotSize = (int) DisplayUtil.dpToPx(12, context);
        }

        // ストロークの幅
        strokeWidth = (int) DisplayUtil.dpToPx(1, context);

        // ストロークの色は Gray
        strokeColor = Color.parseColor("#888888");
    }

    /**
     * With a null context nothing changes. Otherwise the new dpSize replaces dotSize for this call
     * and all later setup calls.
     */
    public void setupWithSize(@NonNull final String colorString, final int dpSize) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // 大きさを更新
        dotSize = (int) DisplayUtil.dpToPx(dpSize, context);

        // 色をセットする
        setup(colorString);
    }

    /**
     * Only the exact string "mix" builds the quartered square. Other strings must be valid for
     * Color.parseColor or it throws. The outline appears only for opaque white (0xffffffff).
     */
    public void setup(@NonNull final String colorString) {
        final Drawable drawable;
        if (colorString.equals("mix")) {
            drawable = createMixDrawable();
        } else {
            final int color = Color.parseColor(colorString);
            drawable = createSolidDrawable(color, color == 0xffffffff);
        }
        setImageDrawable(drawable);
    }
}
