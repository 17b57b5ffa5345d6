/*
 * RecyclerView adapter for the my-page point panel. At construction it builds a fixed list: one
 * header, then the rows for the chosen tab, then one footer; nothing here changes the list
 * afterwards. Each row's view type id picks both the layout to inflate and the view holder class.
 * Binding then hands the item to that holder's bindItem. Header and footer callbacks are adapted
 * onto the single MyPagePointListener passed in.
 */
package mypage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.customer.PointCouponParser.PointGroup;
import app.customer.PointCouponParser.ShopCoupon;
import app.product.ItemDetail;
import app.ui.holder.MyPagePointItem;
import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout.PointTabType;

import java.util.ArrayList;
import java.util.List;

public class MyPageAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List items;

    public MyPageAdapter(Context context, MyPagePointItem.MyPagePointListener listener, ItemDetail pointInfo, PointTabType tabType) {
        this.inflater = LayoutInflater.from(context);
        this.items = buildItems(listener, pointInfo, tabType);
    }

    private List buildItems(MyPagePointItem.MyPagePointListener listener, ItemDetail pointInfo, PointTabType tabType) {
        List result = new ArrayList();
        // Choosing the tab that is already shown is swallowed, and any other tab is forwarded. The
        // more button forwards to onEmptyShown.
        result.add(new HeaderItem(new HeaderItem.HeaderListener() {
            @Override
            public void onTabSelected(PointTabType tab) {
                if (tabType == tab) {
                    return;
                }
                listener.onTabSelected(tab);
            }

            @Override
            public void onMoreClicked() {
                listener.onEmptyShown();
            }
        }, pointInfo, tabType));
        // At most two entries are listed per tab.
        int i = 0;
        // LIMITED lists point groups from getStatEntries, or one placeholder point row when there
        // are none. MS_PASSPORT always adds exactly one row from the totals. COUPON lists coupons,
        // or one placeholder coupon row when there are none. For example, three coupons give
        // header, two rows and footer: four items.
        switch (tabType) {
            case LIMITED:
                List pointGroups = pointInfo.getStatEntries();
                if (pointGroups.isEmpty()) {
                    result.add(new PointItem());
                    break;
                }
                // Point rows take no index, so here i only counts how many rows were added.
                for (PointGroup pointGroup : (List<PointGroup>) pointGroups) {
                    if (i < 2) {
                        int index = i + 1;
                        result.add(new PointItem(pointGroup.getAmount(), pointGroup.getExpireDate()));
                        i = index;
                    } else {
                        break;
                    }
                }
                break;
            case MS_PASSPORT:
                result.add(new PointItem(pointInfo.getTotal(), pointInfo.getDate()));
                break;
            case COUPON:
                List shopCoupons = pointInfo.getEntries();
                if (shopCoupons.isEmpty()) {
                    result.add(new CouponItem());
                    break;
                }
                for (ShopCoupon shopCoupon : (List<ShopCoupon>) shopCoupons) {
                    if (i < 2) {
                        // A coupon without detail becomes a plain coupon row. One with detail
                        // becomes a shop row whose selection hands the detail to onPointLoaded. i
                        // is passed as the row index, first 0 and then 1, which CouponViewHolder
                        // uses to alternate backgrounds.
                        if (shopCoupon.getDetail() == null) {
                            result.add(new CouponItem(shopCoupon.getLimitDate(), shopCoupon.getTitle(), i));
                        } else {
                            result.add(new ShopItem(listener::onPointLoaded, shopCoupon.getLimitDate(), shopCoupon.getTitle(), shopCoupon.getDetail(), i));
                        }
                        i++;
                    } else {
                        break;
                    }
                }
            // The COUPON branch has no break and falls through to here, which only leaves the
            // switch.
            default:
                break;
        }
        // Each footer callback forwards to one listener method. The coupon link goes to
        // onItemClicked, the passport link to onBuyClicked, the passport title to onGiftClicked,
        // the limited title to onHelpClicked, the limited link to onLinkClicked and the coupon
        // title to onRefreshClicked.
        result.add(new FooterItem(new FooterItem.FooterListener() {
            @Override
            public void onCouponLinkClicked() {
                listener.onItemClicked();
            }

            @Override
            public void onPassportLinkClicked() {
                listener.onBuyClicked();
            }

            @Override
            public void onPassportClicked() {
                listener.onGiftClicked();
            }

            @Override
            public void onLimitedClicked() {
                listener.onHelpClicked();
            }

            @Override
            public void onLimitedLinkClicked() {
                listener.onLinkClicked();
            }

            @Override
            public void onCouponClicked() {
                listener.onRefreshClicked();
            }
        }, tabType));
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
        // The id maps back through fromTypeId, which throws for -1 or any other unknown id. The
        // layout is inflated before the holder class is chosen.
        MyPageItem.ViewType type = MyPageItem.ViewType.fromTypeId(viewType);
        View view = this.inflater.inflate(type.getLayoutRes(), parent, false);
        switch (type) {
            case HEADER:
                return new HeaderViewHolder(view);
            case POINT_ITEM:
                return new PointViewHolder(view);
            case COUPON:
                return new CouponViewHolder(view);
            case SHOP:
                return new ListItem(view);
            case FOOTER:
                return new FooterViewHolder(view);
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
        // The cast holds because onCreateViewHolder above only returns MyPageViewHolder
        // subclasses.
        bindItemAt((MyPageViewHolder) holder, position);
    }
}
