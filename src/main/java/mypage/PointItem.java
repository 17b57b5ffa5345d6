/*
 * Model for a point row: a validity text and a styled point amount, both built once in the
 * constructor. A zero amount or a missing date gives the placeholder row, whose point text is
 * empty.
 */
package mypage;

import app.common.DateUtils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.Date;
import java.util.Locale;

public class PointItem extends MyPageItem {
    private final Spannable pointsText;
    private final Spannable validUntilText;

    PointItem() {
        this.validUntilText = toSpannable("\u3054\u5229\u7528\u53ef\u80fd\u306a\u30dd\u30a4\u30f3\u30c8\u306f\u3042\u308a\u307e\u305b\u3093");
        this.pointsText = toSpannable(null);
    }

    PointItem(int points, Date validUntil) {
        // Only zero is treated as empty; a negative amount is formatted like any other.
        if (points == 0 || validUntil == null) {
            this.validUntilText = toSpannable("\u3054\u5229\u7528\u53ef\u80fd\u306a\u30dd\u30a4\u30f3\u30c8\u306f\u3042\u308a\u307e\u305b\u3093");
            this.pointsText = toSpannable(null);
            return;
        }
        this.validUntilText = toSpannable(DateUtils.formatDate(validUntil, "yyyy年MM月dd日まで使える"));
        // The amount is grouped with commas in US format, and the width of 3 pads small values:
        // 12345 gives "12,345" and 5 gives "  5". boldEnd drops the last five characters, the
        // space plus the four-character unit. That way only the number, padding included, is
        // enlarged 1.5 times and coloured.
        SpannableStringBuilder pointString = toSpannable(String.format(Locale.US, "%,3d \u30dd\u30a4\u30f3\u30c8", Integer.valueOf(points)));
        int boldEnd = pointString.length() - 5;
        pointString.setSpan(new RelativeSizeSpan(1.5f), 0, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pointString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4081")), 0, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.pointsText = pointString;
    }

    private SpannableStringBuilder toSpannable(String text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        if (text != null && !text.isEmpty()) {
            spannable.append(text);
        }
        return spannable;
    }

    @Override
    ViewType getViewType() {
        return MyPageItem.ViewType.POINT_ITEM;
    }

    public Spannable getPointsText() {
        return this.pointsText;
    }

    public Spannable getValidUntilText() {
        return this.validUntilText;
    }
}
