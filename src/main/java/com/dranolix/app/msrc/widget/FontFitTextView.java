/*
 * Shrinks the text size until the longest line fits the bounds given at layout, then resizes its
 * own LinearLayout params to the measured content size. On each bounds change, onLayout calls
 * fitTextSize with the new width and height and posts resizeToContent to the main handler, so the
 * resize runs after the current layout pass instead of inside it. The parent must supply
 * LinearLayout.LayoutParams, or the cast in resizeToContent fails.
 */
package com.dranolix.app.msrc.widget;

import app.common.AppUtils;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 文字が横幅からはみ出さないように自動的にフォントサイズを縮小する TextView
 * 自分のサイズも内包する文字列に合わせて変動する
 * 制約：
 * ・ 親は LinearLayout であること
 * ・ LinearLayout で、weight を指定すると LinearLayout いっぱいまでの幅になる
 * ・ weight を指定していない場合には、内包する文字列に合わせたサイズになる
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class FontFitTextView extends TextView {

    private final Handler handler = AppUtils.createMainHandler();

    private final Runnable resizeRunnable = this::resizeToContent;

    public FontFitTextView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 内包する文字列の中から、最も長い文字列を採用する
     *
     * @param text 対象とする文字列。改行を含んでいてもよい
     * @return 最も長い文字列
     */
    @NonNull
    private String longestLine(@NonNull final CharSequence text) {
        final String regard = text.toString();
        // Length is judged by character count, not measured width, so a shorter line of wide
        // glyphs can lose to a longer line of narrow ones. Empty text yields "".
        final String[] split = regard.split("\n");
        String longest = "";
        for (String item : split) {
            if (item.length() > longest.length()) {
                longest = item;
            }
        }
        return longest;
    }

    /**
     * 文字列に必要なtextViewの縦幅。
     *
     * @param paint テキストにつかうペイント
     * @return 必要なtextViewの縦幅
     */
    private float textHeight(@NonNull final Paint paint) {
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The height spans from top (negative, above the baseline) to descent. For example, top
        // -40 and descent 10 give 50.
        return Math.abs(fontMetrics.top) + Math.abs(fontMetrics.descent);
    }

    /**
     * 文字列に必要なtextViewの横幅。
     *
     * @param paint テキストにつかうペイント
     * @param text  計測対象の文字列
     * @return 必要なtextViewの横幅
     */
    private float textWidth(@NonNull final Paint paint, @NonNull final String text) {
        return paint.measureText(text);
    }

    /**
     * 内包する文字列に合わせて自分の大きさを変える
     * ・ weight が指定されている場合は、親いっぱいに Width がとられるため意味を成さない
     */
    private void resizeToContent() {
        // UNSPECIFIED in both directions measures the natural size at the current text size, so
        // the params become exactly the content size.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final LinearLayout.LayoutParams params
                = (LinearLayout.LayoutParams) getLayoutParams();
        params.width = getMeasuredWidth();
        params.height = getMeasuredHeight();

        // New params trigger another layout. onLayout then fits and posts again whenever the
        // bounds changed, until the size stops changing.
        setLayoutParams(params);
    }

    /**
     * 親の大きさに合わせてテキストサイズをセットする
     *
     * @param maxWidth  最大幅
     * @param maxHeight 最大高さ
     */
    protected void fitTextSize(final float maxWidth, final float maxHeight) {
        // Returns early only when both limits are non-positive. With just one of them at 0 the
        // loop condition stays true, and the text drops to the 10-pixel floor.
        if (maxWidth <= 0f && maxHeight <= 0f) {
            return; // 親の大きさがセットされていない場合は抜ける
        }

        final Paint paint = new Paint();
        paint.setTextSize(getTextSize()); // 初期値を設定

        // 内包する文字列の中から、最も長い文字列を採用する
        // これを fit サイズとする
        final String longestLine = longestLine(getText());

        // フォントの初期サイズ（textSize）
        float fitTextSize = getTextSize();
        final float minTextSize = 10f; // 最小サイズ：not sp, pixel

        // 最大サイズを求める
        while (maxHeight < textHeight(paint) || maxWidth < textWidth(paint, longestLine)) {
            // Steps down by whole pixels: 40, 39, 38 and so on, or 40.5, 39.5 and so on, until
            // both dimensions fit. Reaching 10 first uses 10 even if the text still overflows. A
            // starting size already below 10 that overflows is raised to 10.
            if (minTextSize >= fitTextSize) {
                // 最小サイズを下回る場合には最小サイズ10(not sp, pixel)を返す
                fitTextSize = minTextSize;
                break;
            }
            fitTextSize--; // 1サイズずつ減らして収まる最大サイズを見つける
            paint.setTextSize(fitTextSize);
        }
        // The new size is in pixels, not sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
                            final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Empty text skips both fitting and resizing.
        if (getText().length() <= 0) {
            // 文字列が 0 の場合は何もしない
            return;
        }
        // Only a real change of bounds refits. An unchanged layout leaves the size alone and posts
        // nothing.
        if (changed) {
            // レイアウトが変わった場合には、文字を自分の四角形におさめるようにサイズを調整する
            int width = right - left;
            int height = bottom - top;
            fitTextSize(width, height);
            // 自分の大きさも変更する
            handler.post(resizeRunnable);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // FontSizeにあわせて自分の大きさも変更する
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }
}
