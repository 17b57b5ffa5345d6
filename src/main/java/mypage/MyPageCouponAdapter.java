/*
 * RecyclerView adapter for a full coupon list, with no header or footer and no cap on the number
 * of rows. Each ShopCoupon becomes a plain coupon row or, when it has detail, a shop row whose
 * selection calls CouponClickListener.onCouponClicked. A null or empty list yields a single
 * placeholder coupon row. The list is fixed at construction.
 */
package mypage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.customer.PointCouponParser.CouponDetail;
import app.customer.PointCouponParser.ShopCoupon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyPageCouponAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private final CouponClickListener listener;
    private List items;

    public MyPageCouponAdapter(CouponClickListener listener, Context context, List couponList) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.items = buildItems(couponList);
    }

    private List buildItems(List couponList) {
        List result = new ArrayList();
        if (couponList == null || couponList.isEmpty()) {
            result.add(new CouponItem());
        } else {
            int i = 0;
            Iterator it = couponList.iterator();
            while (it.hasNext()) {
                ShopCoupon shopCoupon = (ShopCoupon) it.next();
                // i counts every coupon, so rows get indexes 0, 1, 2 and so on, and the plain
                // coupon rows alternate background colour.
                if (shopCoupon.getDetail() == null) {
                    result.add(new CouponItem(shopCoupon.getLimitDate(), shopCoupon.getTitle(), i));
                } else {
                    // The constructor sets listener before calling buildItems, and this method
                    // reference reads the field when it is created; a null field would throw here.
                    // The reference fits ShopItem.ShopListener because both methods take one
                    // CouponDetail.
                    result.add(new ShopItem(listener::onCouponClicked, shopCoupon.getLimitDate(), shopCoupon.getTitle(), shopCoupon.getDetail(), i));
                }
                i++;
            }
        }
        return result;
    }

    private MyPageItem getItem(int position) {
        // NO_POSITION maps to no item instead of an index error.
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        return (MyPageItem) this.items.get(position);
    }

    public void bindItemAt(MyPageViewHolder holder, int position) {
        holder.bindItem(getItem(position));
    }

    @Override
    public MyPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the COUPON and SHOP types are built here, the two kinds buildItems produces. Any
        // other type throws.
        MyPageItem.ViewType type = MyPageItem.ViewType.fromTypeId(viewType);
        View view = this.inflater.inflate(type.getLayoutRes(), parent, false);
        switch (type) {
            case COUPON:
                return new CouponViewHolder(view);
            case SHOP:
                return new ListItem(view);
            default:
                throw new RuntimeException("MypageViewType\u306bViewType\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MyPageItem myPageItem = getItem(position);
        return myPageItem == null ? -1 : myPageItem.getViewTypeId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemAt((MyPageViewHolder) holder, position);
    }

    /**
     * Receives the detail of a row that carries one.
     */
    public interface CouponClickListener {
        void onCouponClicked(CouponDetail couponDetail);
    }
}
