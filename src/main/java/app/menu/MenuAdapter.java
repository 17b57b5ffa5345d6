/*
 * Drives the side-menu list. The constructor builds a fixed list of MenuItem rows once.
 * getItemViewType maps each row to a numeric view type, and onCreateViewHolder turns that number
 * back into a layout and a matching holder. The adapter passes itself to every holder as that
 * holder's listener and forwards each tap to the single MenuActionListener supplied by the caller,
 * renaming some calls on the way (openRegistration becomes openRegisterPage, openNoticeList
 * becomes openNotice, openUrl becomes openSnsUrl). Member data arriving later reaches the login
 * row through updateMemberInfo and updatePoints, which change the item in place and request a
 * rebind.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.product.BannerEntry;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter
        extends RecyclerView.Adapter
        implements GuestViewHolder.GuestListener,
                   LoginViewHolder.LoginListener,
                   NoticeViewHolder.NoticeListener,
                   NavigationViewHolder.NavigationListener,
                   OutletViewHolder.OutletListener,
                   SnsViewHolder.SnsListener {
    /**
     * Lists everything the menu can ask its host to do. Each method is reached through one of the
     * forwarding overrides below.
     */
    public interface MenuActionListener {
        // LoginViewHolder
        void openMemberPage();
        void openPointHistory();
        void openWebPage(String url, boolean autoLogin);

        // GuestViewHolder
        void openLogin();
        void openRegisterPage();

        // NoticeViewHolder
        void openNotice(String url);
        void openNoticeDetail(String url);

        // NavigationViewHolder
        void openCampaign();
        void openBrandNews();
        void openNewArrival();
        void openReArrival();
        void openPreOrder();
        void openSale();
        void openRanking();
        void openCoordinateAll();
        void onLiveClick();

        // OutletViewHolder
        void openOutlet();

        // SnsViewHolder
        void openSnsUrl(String url);
    }

    private final LayoutInflater inflater;
    private final MenuActionListener listener;
    /**
     * Raw list of MenuItem objects, built once and never replaced. Positions stay fixed for the
     * adapter's lifetime, and the update methods rely on that when they notify by index.
     */
    private final List items;

    public MenuAdapter(Context context,
                       boolean loggedIn,
                       BannerEntry entry,
                       MenuActionListener listener) {
        super();
        this.inflater = LayoutInflater.from(context);
        // loggedIn is fixed at this point. A guest adapter has no LoginItem, so later update calls
        // find nothing to change.
        this.items = buildMenuItems(loggedIn, entry);
        this.listener = listener;
    }

    /**
     * The order is: member or guest row first, an optional notice, one navigation row per
     * NavigationType in declaration order, then outlet and SNS. With a banner entry that gives 1 +
     * 1 + 9 + 1 + 1 = 13 rows; with a null entry it gives 12.
     */
    private List buildMenuItems(boolean loggedIn,
                                 BannerEntry entry) {
        List result = new ArrayList();

        if (loggedIn) {
            result.add(new LoginItem());
        } else {
            result.add(new GuestItem());
        }

        // A null entry drops the notice row completely rather than showing an empty one.
        if (entry != null) {
            String id = entry.getId();
            String top = entry.getTitle();
            String bottom = entry.getBody();

            result.add(new NoticeItem(id, top, bottom));
        }

        for (NavigationItem.NavigationType type : NavigationItem.NavigationType.values()) {
            result.add(new NavigationItem(type));
        }

        result.add(new OutletItem());
        result.add(new SnsItem());

        return result;
    }

    /**
     * The cast is needed because the list is raw; every element added by buildMenuItems is a
     * MenuItem.
     */
    private MenuItem getItem(int position) {
        return (MenuItem) items.get(position);
    }

    // from NoticeViewHolder
    @Override public void openNoticeList(String url) { listener.openNotice(url); }
    @Override public void openNoticeDetail(String url) { listener.openNoticeDetail(url); }

    // from NavigationViewHolder
    @Override
    public void onNavigationSelected(NavigationItem item) {
        // Maps each NavigationType to its host callback one to one. A type with no case here still
        // gets a row, but a tap on it does nothing.
        switch (item.getType()) {
            case CAMPAIGN:   listener.openCampaign();   break;
            case BRAND_NEWS: listener.openBrandNews();  break;
            case NEW_ARRIVAL:  listener.openNewArrival();  break;
            case RE_ARRIVAL:   listener.openReArrival();  break;
            case PRE_ORDER:  listener.openPreOrder();  break;
            case SALE:       listener.openSale();       break;
            case RANKING:    listener.openRanking();    break;
            case COORDINATE: listener.openCoordinateAll(); break;
            case LIVE:       listener.onLiveClick();    break;
        }
    }

    // from OutletViewHolder
    @Override public void openOutlet() { listener.openOutlet(); }

    // from SnsViewHolder
    @Override public void openUrl(String url) { listener.openSnsUrl(url); }

    /**
     * Each holder's bind ignores items of the wrong class, so a view-type mismatch shows up as a
     * stale row rather than an exception.
     */
    public void bindMenuItem(MenuViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is the inverse of getItemViewType. fromCode throws for a code that no MenuViewType
        // has, so the default branch is reached only by a valid type that has no case below.
        MenuItem.MenuViewType menuViewType = MenuItem.MenuViewType.fromCode(viewType);

        int layoutId = menuViewType.getLayoutRes();
        // attachToRoot is false because RecyclerView attaches the view itself; parent is still
        // passed so that the layout parameters are resolved against it.
        View itemView = inflater.inflate(layoutId, parent, false);

        switch (menuViewType) {
            case GUEST_USER: return new GuestViewHolder(itemView, this);
            case LOGIN_USER: return new LoginViewHolder(itemView, this);
            case NOTICE:     return new NoticeViewHolder(itemView, this);
            case NAVIGATION: return new NavigationViewHolder(itemView, this);
            case OUTLET:     return new OutletViewHolder(itemView, this);
            case SNS:        return new SnsViewHolder(itemView, this);

            default:  throw new RuntimeException("HamburgerMenuViewTypeにViewTypeが設定されていません");
        }
    }

    /**
     * Updates the first LoginItem found and notifies only that position, so only the member row
     * rebinds. With a guest list the loop ends without effect.
     */
    public void updateMemberInfo(String firstName, String lastName) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.get(i);
            if (item instanceof LoginItem) {
                ((LoginItem) item).setName(firstName, lastName);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Uses the same search as updateMemberInfo. After this call the coupon and point texts become
     * non-null; for example, 1200 points shows as "1,200".
     */
    public void updatePoints(int normalPoints, int couponCount) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.get(i);
            if (item instanceof LoginItem) {
                ((LoginItem) item).setCounts(normalPoints, couponCount);
                notifyItemChanged(i);
                break;
            }
        }
    }

    // RecyclerView.Adapter required implementations

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the MenuViewType code, so holders are recycled per type; all nine navigation
        // rows share code 3.
        return getItem(position).getTypeId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only MenuViewHolder subclasses or
        // throws.
        bindMenuItem((MenuViewHolder) holder, position);
    }

    // GuestViewHolder.GuestListener

    @Override
    public void openRegistration() {
        // 会員登録ボタンをタップ
        listener.openRegisterPage();
    }

    @Override
    public void openLogin() {
        // ログインボタンをタップ
        listener.openLogin();
    }

    /**
     * GuestListener and LoginListener share this method, so the guest mail button (autoLogin
     * false) and the member entry button (true) both arrive here with their values unchanged.
     */
    @Override
    public void openWebPage(String url, boolean autoLogin) {
        // ショップマガジンボタンをタップ
        listener.openWebPage(url, autoLogin);
    }

    // LoginViewHolder.LoginListener

    @Override
    public void openMemberPage() {
        // 会員情報ボタンをタップ
        listener.openMemberPage();
    }

    @Override
    public void openPointHistory() {
        // ポイント残ボタンをタップ
        listener.openPointHistory();
    }
}
