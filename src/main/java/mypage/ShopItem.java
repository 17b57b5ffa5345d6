/*
 * Model for a coupon row that carries a CouponDetail. It has the same 90% size expiry and
 * description texts as CouponItem, plus the detail and the ShopListener to hand it to. The
 * adapters map its SHOP view type to ListItem.
 */
package mypage;

import app.common.DateUtils;
import app.customer.PointCouponParser.CouponDetail;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import java.util.Date;

class ShopItem extends MyPageItem {
    private final CouponDetail coupon;
    private final Spannable descriptionText;
    private final Spannable expiryText;
    private final int index;
    private final ShopListener listener;

    public interface ShopListener {
        void onCouponSelected(CouponDetail couponDetail);
    }

    ShopItem(ShopListener listener, Date limitDate, String description, CouponDetail coupon, int index) {
        // The listener is kept even on the placeholder path below.
        this.listener = listener;
        // A missing date or description gives a placeholder: null expiry text, index 0 and no
        // coupon. So getCoupon returns null for such a row even when a detail was passed.
        if (limitDate == null || description == null) {
            this.expiryText = null;
            this.descriptionText = toSpannable("\u3054\u5229\u7528\u53ef\u80fd\u306a\u30dd\u30a4\u30f3\u30c8\u306f\u3042\u308a\u307e\u305b\u3093");
            this.index = 0;
            this.coupon = null;
            return;
        }
        // Same pattern as CouponItem, with a line break after the year.
        SpannableStringBuilder expiryText = toSpannable(DateUtils.formatDate(limitDate, "期限：yyyy年\nMM月dd日 HH:mm"));
        expiryText.setSpan(new RelativeSizeSpan(0.9f), 0, expiryText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.expiryText = expiryText;
        SpannableStringBuilder description2 = toSpannable(description);
        description2.setSpan(new RelativeSizeSpan(0.9f), 0, description2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.descriptionText = description2;
        this.index = index;
        this.coupon = coupon;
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
        return MyPageItem.ViewType.SHOP;
    }

    public int getIndex() {
        return this.index;
    }

    public Spannable getExpiryText() {
        return this.expiryText;
    }

    public ShopListener getListener() {
        return this.listener;
    }

    public CouponDetail getCoupon() {
        return this.coupon;
    }

    public Spannable getDescriptionText() {
        return this.descriptionText;
    }
}
