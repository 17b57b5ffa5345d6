package app.fragment2;

import app.api.ShopApi;

import app.cart.dialog.StartDialog;

import app.config.AppPrefs;

import app.product.StartPopup;

import java.util.List;

/**
 * Shows only the first start popup returned, and only when its coupon code is non-empty and not
 * yet permanent and the fragment is added. Failures are ignored.
 */
class ProductGroupCallback implements ShopApi.StartPopupCallback {
    final ProductListFragment fragment;

    ProductGroupCallback(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(List list) {
        if (list.size() == 0) {
            return;
        }
        StartPopup startPopup = (StartPopup) list.get(0);
        String couponCode = startPopup.getCouponCode();
        if (couponCode != null && !couponCode.isEmpty()) {
            if (!AppPrefs.isCouponPermanent(couponCode, startPopup.getCouponCode2()) && this.fragment.isAdded()) {
                StartDialog.newInstance(startPopup).show(this.fragment.getChildFragmentManager(), startPopup.getPopupName());
            }
        }
    }
}
