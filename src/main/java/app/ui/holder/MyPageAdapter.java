/*
 * Shows the my-page screen as a RecyclerView list of rows. The constructor stores the member data
 * and the three starting tabs, then builds the row list once. Every row but the header keeps a
 * listener that forwards user actions to the given MyPageListener; for tab switches it also
 * records the new tab in the adapter first. getItemViewType gives each row's ViewType code,
 * onCreateViewHolder turns that code into a layout and holder, and onBindViewHolder hands the row
 * model to the holder's bind. The update and notify methods later push new data or tabs into
 * existing rows by scanning for their type.
 */
package app.ui.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.catalog.Product;
import app.config.BrandRegistry;
import app.customer.PointCouponParser;
import app.product.ItemDetail;
import app.product.ProductInfo;

import com.dranolix.app.msrc.widget.NoticeContentLayout;
import com.dranolix.app.msrc.widget.NoticeTabLayout;
import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout;
import com.dranolix.app.msrc.widget.my_page.recommend.MyPageRecommendTabLayout;
import com.dranolix.app.msrc.widget.purchase_history.PurchaseHistoryTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the my-page rows once and routes their callbacks to one MyPageListener.
 */
public class MyPageAdapter extends RecyclerView.Adapter {

    /**
     * Created from the constructor's context and reused for every row layout.
     */
    private LayoutInflater inflater;

    /**
     * Finds each RecommendItem by scanning, so it works whatever index the row sits at; the point
     * row is optional and shifts the rows after it. It also reapplies the adapter's stored
     * recommendTab. With shouldNotify false the row data changes, but nothing is redrawn until the
     * next bind.
     */
    public void updateRecommend(List items, boolean shouldNotify) {
        for (int index = 0; index < this.items.size(); index++) {
            MyPageItem item = this.items.get(index);
            if (!(item instanceof RecommendItem)) {
                continue;
            }
            RecommendItem recommendItem = (RecommendItem) item;
            recommendItem.setTab(recommendTab);
            recommendItem.setItems(items);
            if (shouldNotify) {
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Same scan as updateRecommend but for IconItem rows, which only receive the new list; the tab
     * is not touched.
     */
    public void updateRecommendStaff(List items, boolean shouldNotify) {
        for (int index = 0; index < this.items.size(); index++) {
            MyPageItem item = this.items.get(index);
            if (!(item instanceof IconItem)) {
                continue;
            }
            IconItem recommendItem = (IconItem) item;
            recommendItem.setItems(items);
            if (shouldNotify) {
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Single sink for the actions of all rows. The adapter only forwards to it, except that tab
     * selections are first stored in its tab fields.
     */
    public interface MyPageListener {

        void onMemberClicked();

        void onLoginRequired();

        void onPointTabSelected(MyPagePointTabLayout.PointTabType tabType);

        void openPointExchange();

        void openPointRule();

        void openPointGuide();

        void openPointDetail();

        void openPointHistory();

        void openMemberInfo();

        void onNoticeTabSelected(NoticeTabLayout.TabType tabType);

        void onNoticeTabChanged(NoticeTabLayout.TabType tabType);

        void loadNotices(List itemList, Runnable loadComplete, Runnable emptyShow);

        void onNoticeContentClicked(NoticeContentLayout.NoticeItem item);

        void refreshNotices();

        void openCoupons();

        void openHistory();

        void selectPurchaseTab(PurchaseHistoryTabLayout.PurchaseHistoryTabType tabType);

        void openCard();

        void openFaq();

        void openInquiry();

        void openSettings();

        void openOrders();

        void openMessages();

        void onRecommendTabSelected(MyPageRecommendTabLayout.MyPageTabType tabType);

        void onStaffRecommended(ProductInfo product);

        void onRecommendItemClicked(Product item);

        void onNoticeDetailClicked(PointCouponParser.CouponDetail detail);

        void openLogout();
    }

    /**
     * Built once in the constructor and never resized afterwards by this class, so row positions
     * stay fixed.
     */
    private List<MyPageItem> items;
    /**
     * The three tab fields hold the latest selection. They are set by the constructor, by the row
     * listeners when the user switches tabs, and by the static setters. Rows read them only when
     * they are created or when an update method pushes them.
     */
    private NoticeTabLayout.TabType noticeTab;
    private MyPagePointTabLayout.PointTabType pointTab;
    private MyPageRecommendTabLayout.MyPageTabType recommendTab;
    private ItemDetail memberData;

    public MyPageAdapter(Context context, MyPageListener listener, ItemDetail data, MyPagePointTabLayout.PointTabType pointTabType, NoticeTabLayout.TabType noticeTabType, MyPageRecommendTabLayout.MyPageTabType recommendTabType) {
        memberData = data;
        pointTab = pointTabType;
        noticeTab = noticeTabType;
        recommendTab = recommendTabType;
        inflater = LayoutInflater.from(context);
        // Must run last, because buildItems reads memberData and the tab fields set above.
        items = buildItems(listener);
    }

    private List<MyPageItem> buildItems(MyPageListener listener) {
        List<MyPageItem> result = new ArrayList<>();
        // Without member data the list is empty, so getItemCount returns 0 and nothing is shown.
        if (memberData == null) {
            return result;
        }
        // The order of adds is the display order: header, member, optional point, notice,
        // settings, staff recommendations (IconItem) and recommendations.
        result.add(new HeaderItem());
        result.add(new MemberItem(new MemberItem.MemberListener() {
            @Override
            public void onMemberClicked() {
                listener.onMemberClicked();
            }

            @Override
            public void onLoginRequired() {
                listener.onLoginRequired();
            }
        }, memberData));
        // Checked only once, at build time. If the registry is not ready then, this adapter never
        // has a point row, and every later row sits one index earlier, e.g. notice at 2 instead of
        // 3.
        if (BrandRegistry.getInstance().getReady()) {
            result.add(new MyPagePointItem(new MyPagePointItem.MyPagePointListener() {
                @Override
                public void onTabSelected(MyPagePointTabLayout.PointTabType tabType) {
                    // Stored before forwarding, so that notifyPointChanged later reapplies the tab
                    // the user picked.
                    pointTab = tabType;
                    listener.onPointTabSelected(tabType);
                }

                @Override
                public void onBuyClicked() {
                    // Each point-row callback forwards to exactly the MyPageListener method called
                    // in it, whose name can differ from the callback's; follow this mapping, not
                    // the names.
                    listener.openPointExchange();
                }

                @Override
                public void onGiftClicked() {
                    listener.openPointRule();
                }

                @Override
                public void onHelpClicked() {
                    listener.openPointGuide();
                }

                @Override
                public void onRefreshClicked() {
                    listener.openPointDetail();
                }

                @Override
                public void onLinkClicked() {
                    listener.openPointHistory();
                }

                @Override
                public void onItemClicked() {
                    listener.openMemberInfo();
                }

                @Override
                public void onPointLoaded(PointCouponParser.CouponDetail detail) {
                    listener.onNoticeDetailClicked(detail);
                }

                @Override
                public void onEmptyShown() {
                    listener.openLogout();
                }
            }, memberData, pointTab));
        }
        result.add(new NoticeTabItem(new NoticeTabItem.NoticeTabListener() {
            @Override
            public void onTabChanged(NoticeTabLayout.TabType tabType) {
                // Stored so the adapter keeps the last notice tab; the notice row itself received
                // noticeTab only when it was constructed.
                noticeTab = tabType;
                listener.onNoticeTabSelected(tabType);
            }

            @Override
            public void onMoreClicked(NoticeTabLayout.TabType tabType) {
                listener.onNoticeTabChanged(tabType);
            }

            @Override
            public void onContentSelected(NoticeContentLayout.NoticeItem item) {
                listener.onNoticeContentClicked(item);
            }

            @Override
            public void onContentShown() {
                listener.refreshNotices();
            }

            @Override
            public void loadNotices(List items, Runnable onLoaded, Runnable onEmpty) {
                // Passes the loader callbacks through unchanged; the MyPageListener implementation
                // decides when to run onLoaded or onEmpty.
                listener.loadNotices(items, onLoaded, onEmpty);
            }
        }, noticeTab));
        result.add(new SettingsItem(new SettingsItem.SettingsListener() {
            @Override
            public void openCoupons() {
                listener.openCoupons();
            }

            @Override
            public void openHistory() {
                listener.openHistory();
            }

            @Override
            public void selectPurchaseTab(PurchaseHistoryTabLayout.PurchaseHistoryTabType tabType) {
                listener.selectPurchaseTab(tabType);
            }

            @Override
            public void openCard() {
                listener.openCard();
            }

            @Override
            public void openFaq() {
                listener.openFaq();
            }

            @Override
            public void openInquiry() {
                listener.openInquiry();
            }

            @Override
            public void openLogin() {
                // The settings row's login request shares onLoginRequired with the member row.
                listener.onLoginRequired();
            }

            @Override
            public void openSettings() {
                listener.openSettings();
            }

            @Override
            public void openOrders() {
                listener.openOrders();
            }

            @Override
            public void openMessages() {
                listener.openMessages();
            }
        }));
        // The method reference sends staff-recommendation clicks straight to
        // onRecommendItemClicked; RecommendStaffViewHolder invokes it with the clicked product.
        result.add(new IconItem(listener::onRecommendItemClicked));
        result.add(new RecommendItem(new RecommendItem.MyPageRecommendListener() {
            @Override
            public void onTabChanged(MyPageRecommendTabLayout.MyPageTabType tabType) {
                // Stored so that updateRecommend reapplies the chosen tab when new data arrives.
                recommendTab = tabType;
                listener.onRecommendTabSelected(tabType);
            }

            @Override
            public void onRecommendSelected(ProductInfo product) {
                listener.onStaffRecommended(product);
            }
        }, recommendTab));
        return result;
    }

    /**
     * NO_POSITION yields null instead of an out-of-range get; any other invalid position still
     * throws from the list.
     */
    private MyPageItem getItem(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Pushes the stored pointTab into the point row and redraws it. If the list has no point row,
     * because the registry was not ready at build time, nothing happens.
     */
    public void notifyPointChanged() {
        for (int index = 0; index < items.size(); index++) {
            MyPageItem item = items.get(index);
            if (!(item instanceof MyPagePointItem)) {
                continue;
            }
            ((MyPagePointItem) item).setPointTab(pointTab);
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MyPageItem item = getItem(position);
        // -1 matches no ViewType code, so fromCode in onCreateViewHolder would throw for it.
        if (item == null) {
            return -1;
        }
        return item.getViewCode();
    }

    @Override
    public MyPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // fromCode throws for an unknown code before anything is inflated.
        MyPageItem.ViewType type = MyPageItem.ViewType.fromCode(viewType);
        int layoutId = type.getLayoutId();
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent
        // still supplies the layout params.
        View view = inflater.inflate(layoutId, parent, false);
        // Every ViewType constant has a case, so default is reached only if a constant is added
        // without a matching case here.
        switch (type) {
            case HEADER:
                return new HeaderViewHolder(view);
            case MEMBER:
                return new GreetingViewHolder(view);
            case POINT:
                return new MyPagePointHolder(view);
            case MAIN_MENU:
                return new MainMenuViewHolder(view);
            case GAME_BANNER:
                return new GameBannerViewHolder(view);
            case NOTICE:
                return new NoticeTabHolder(view);
            case SETTINGS:
                return new MyPageMenuHolder(view);
            case RECOMMEND:
                return new RecommendViewHolder(view);
            case RECOMMEND_STAFF:
                return new RecommendStaffViewHolder(view);
            case OTHER:
                return new EmptyViewHolder(view);
            default:
                throw new RuntimeException("MypageViewTypeにViewTypeが設定されていません");
        }
    }

    /**
     * The holder's bind checks the item's type itself and returns silently when it does not match.
     */
    public void bindItem(MyPageViewHolder holder, int position) {
        MyPageItem item = getItem(position);
        holder.bind(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns MyPageViewHolder subclasses.
        bindItem((MyPageViewHolder) holder, position);
    }


    /**
     * These static setters only change the stored field; nothing is redrawn until an update or
     * notify method runs.
     */
    static void setNoticeTab(MyPageAdapter adapter, NoticeTabLayout.TabType tabType) {
        adapter.noticeTab = tabType;
    }

    static void setPointTab(MyPageAdapter adapter, MyPagePointTabLayout.PointTabType tabType) {
        adapter.pointTab = tabType;
    }

    static void setRecommendTab(MyPageAdapter adapter, MyPageRecommendTabLayout.MyPageTabType tabType) {
        adapter.recommendTab = tabType;
    }
}
