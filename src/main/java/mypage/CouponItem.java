/*
 * Holds one coupon row for the my-page lists: an expiry label, a description and a position index.
 * Each is built as styled text at construction and only read afterwards. Both constructors fall
 * back to a placeholder row when there is nothing to show. Otherwise both texts get a 90% size
 * span covering the whole string, and CouponViewHolder reads all three values when it binds.
 */
package mypage;

import app.common.DateUtils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import java.util.Date;

class CouponItem extends MyPageItem {
    private final Spannable descriptionText;
    private final Spannable expiryLabel;
    private final int index;

    CouponItem() {
        this.expiryLabel = null;
        // The no-argument form is the empty-list placeholder: a null expiry label, which
        // CouponViewHolder turns into a hidden view, and index 0.
        this.descriptionText = toSpannable("\u3054\u5229\u7528\u53ef\u80fd\u306a\u30dd\u30a4\u30f3\u30c8\u306f\u3042\u308a\u307e\u305b\u3093");
        this.index = 0;
    }

    CouponItem(Date limitDate, String description, int index) {
        // A missing date or description gives the same placeholder as the empty constructor, and
        // the index that was passed in is dropped.
        if (limitDate == null || description == null) {
            this.expiryLabel = null;
            this.descriptionText = toSpannable("\u3054\u5229\u7528\u53ef\u80fd\u306a\u30dd\u30a4\u30f3\u30c8\u306f\u3042\u308a\u307e\u305b\u3093");
            this.index = 0;
            return;
        }
        // The pattern puts a line break after the year, so the label always wraps onto two lines.
        SpannableStringBuilder expiryText = toSpannable(DateUtils.formatDate(limitDate, "期限：yyyy年\nMM月dd日 HH:mm"));
        expiryText.setSpan(new RelativeSizeSpan(0.9f), 0, expiryText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.expiryLabel = expiryText;
        SpannableStringBuilder descText = toSpannable(description);
        descText.setSpan(new RelativeSizeSpan(0.9f), 0, descText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.descriptionText = descText;
        this.index = index;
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
        return MyPageItem.ViewType.COUPON;
    }

    public int getIndex() {
        return this.index;
    }

    public Spannable getExpiryLabel() {
        return this.expiryLabel;
    }

    public Spannable getDescriptionText() {
        return this.descriptionText;
    }
}
