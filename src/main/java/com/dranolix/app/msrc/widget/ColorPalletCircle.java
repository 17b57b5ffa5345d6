/*
 * Renders a color swatch as an ImageView drawable. setup takes a color string and builds a solid
 * oval, outlined in grey only for opaque white. For the literal "mix" it builds a circle split
 * into four colored quarters with a grey ring. The constructor fixes the sizes from the screen
 * width in dp, and setupWithSize can replace the dot size before building. Each setup call creates
 * a new drawable, so a size change shows only once setup runs again.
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
public class ColorPalletCircle extends AppCompatImageView {

    // サイズは 端末の幅が360dp 以上の場合は、12dp, 360dp 未満の場合は 8dp とする
    private int dotSize;
    /**
     * Outline width in pixels: 1dp, truncated to int. It is used for the white dot's outline and
     * for the ring around the mix drawable.
     */
    private int strokeWidth;
    private int strokeColor;

    public ColorPalletCircle(@NonNull final Context context) {
        this(context, null);
    }

    public ColorPalletCircle(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPalletCircle(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes(context);
    }

    @NonNull
    private Drawable createSolidDrawable(final int color, final boolean hasStroke) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // setSize gives the oval an intrinsic size of dotSize square, which the ImageView uses
        // when it measures wrap_content.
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
        // 色, 角丸を指定する
        final int halfSize = dotSize / 2;
        // Each quarter rounds only its outer corner, with radius halfSize, so the four together
        // trace a circle. Each radii array holds x,y pairs in the order top-left, top-right,
        // bottom-right, bottom-left. That is why bottomRightCorners sets indices 4 and 5 and
        // bottomLeftCorners sets 6 and 7.
        final float roundSize = (float) halfSize;
        final float[] topLeftCorners = {roundSize, roundSize, 0, 0, 0, 0, 0, 0};
        final float[] topRightCorners = {0, 0, roundSize, roundSize, 0, 0, 0, 0};
        final float[] bottomLeftCorners = {0, 0, 0, 0, 0, 0, roundSize, roundSize};
        final float[] bottomRightCorners = {0, 0, 0, 0, roundSize, roundSize, 0, 0};

        // 左上
        final GradientDrawable topLeftDrawable = new GradientDrawable();
        topLeftDrawable.setShape(GradientDrawable.RECTANGLE);
        topLeftDrawable.setCornerRadii(topLeftCorners);
        topLeftDrawable.setSize(halfSize, halfSize);
        topLeftDrawable.setColor(Color.parseColor("#ff3b3b")); // 赤

        // 上右
        final GradientDrawable topRightDrawable = new GradientDrawable();
        topRightDrawable.setShape(GradientDrawable.RECTANGLE);
        topRightDrawable.setCornerRadii(topRightCorners);
        topRightDrawable.setSize(halfSize, halfSize);
        topRightDrawable.setColor(Color.parseColor("#1b821d")); // 緑

        // 左下
        final GradientDrawable bottomLeftDrawable = new GradientDrawable();
        bottomLeftDrawable.setShape(GradientDrawable.RECTANGLE);
        bottomLeftDrawable.setCornerRadii(bottomLeftCorners);
        bottomLeftDrawable.setSize(halfSize, halfSize);
        bottomLeftDrawable.setColor(Color.parseColor("#fff32d")); // 黄

        // 右下
        final GradientDrawable bottomRightDrawable = new GradientDrawable();
        bottomRightDrawable.setShape(GradientDrawable.RECTANGLE);
        bottomRightDrawable.setCornerRadii(bottomRightCorners);
        bottomRightDrawable.setSize(halfSize, halfSize);
        bottomRightDrawable.setColor(Color.parseColor("#2154e4")); // 青

        // ストローク
        final GradientDrawable roundDrawable = new GradientDrawable();
        // This layer has no fill color and no inset, so it is only a grey ring over the full
        // bounds. It is drawn last, on top of the quarters.
        roundDrawable.setShape(GradientDrawable.OVAL);
        roundDrawable.setStroke(strokeWidth, strokeColor);

        // Layers draw in array order. Each quarter's intrinsic halfSize plus its halfSize inset
        // gives the whole drawable a size of 2×halfSize. For example, dotSize 25 gives halfSize 12
        // and a 24-pixel mix dot, one pixel smaller than a solid dot.
        final LayerDrawable ld = new LayerDrawable(new Drawable[]{
                topLeftDrawable, topRightDrawable, bottomLeftDrawable, bottomRightDrawable,
                roundDrawable
        });
        // レイヤー化 左, 上, 右, 下 に余白をつける
        ld.setLayerInset(0, 0, 0, halfSize, halfSize);  // 4象限の左上
        // The arguments are layer, left, top, right, bottom. A halfSize inset on two sides
        // confines each layer to one quadrant.
        ld.setLayerInset(1, halfSize, 0, 0, halfSize);  //   右上
        ld.setLayerInset(2, 0, halfSize, halfSize, 0);  //   左下
        ld.setLayerInset(3, halfSize, halfSize, 0, 0);  //   右下
        return ld;
    }

    /**
     * Picks dotSize from the display width in dp: below 360dp gives 8dp, and 360dp or more gives
     * 12dp. Exactly 360dp takes the 12dp branch because compare returns 0. The int casts truncate
     * the pixel results.
     */
    private void initSizes(@NonNull final Context context) {
        final Point size = DisplayUtil.getDisplaySize(context);
        final float dSize = DisplayUtil.pxToDp(size.x, context);

        // サイズは 端末の幅が360dp 以上の場合は、12dp, 360dp 未満の場合は 8dp とする
        if (Float.compare(dSize, 360.0f) < 0) {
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
     * Returns without drawing when getContext is null. Otherwise dpSize overwrites the
     * screen-based dotSize, so this and every later setup call use it.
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
     * The match on "mix" is exact and case-sensitive. Any other string goes to Color.parseColor,
     * which throws IllegalArgumentException for an unknown color. Only fully opaque white
     * (0xffffffff) gets the outline, so "#FFFFFF" and "white" are outlined while a translucent
     * white is not.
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
