/*
 * Builds and serves the push-notification settings list for a RecyclerView. The constructor
 * creates every row once: switch rows for each notification key, links and a section title,
 * grouped into one list per tab, plus a single shared tab header. Selecting a tab rebuilds the
 * visible list as the header followed by that tab's rows and then posts a redraw. The row objects
 * are reused across tab switches, so a switch state written by SwitchViewHolder is kept when the
 * user leaves a tab and returns to it.
 */
package app.pushsettings.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.widget.NoticeTabLayout;

import app.common.AppUtils;
import app.config.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The rows currently shown; itemsForTab replaces the whole list, and getItemCount,
     * getItemViewType and binding read it.
     */
    private List items;
    private NoticeTabHeaderItem headerItem;
    private List newsItems = null;
    private List brandItems = null;
    private List stockItems = null;
    private List staffItems = null;
    /**
     * Rows shown on the ITEM tab after the stock switches: a section title and two links.
     */
    private List itemExtras = null;
    public SettingsAdapter(Context context,SettingsListener settingsListener,HashMap<String,Boolean> settings) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = buildItems(settingsListener, settings);
    }
    private List buildItems(SettingsListener settingsListener, HashMap<String,Boolean> settings) {
        // This one header instance is placed at position 0 of every tab's list.
        headerItem = new NoticeTabHeaderItem(SettingsAdapter.this::onTabSelected);
        newsItems = new ArrayList();
        newsItems.add(createSwitchItem(settingsListener,settings,"notice"));
        newsItems.add(createSwitchItem(settingsListener,settings,"sale"));
        // Link rows with an empty title and the "more" text as subtitle; taps on the NEWS and
        // BRAND copies both go to onMoreLinkClicked.
        newsItems.add(new LinkItem("",getString(StringRes.pushSettingsMore),settingsListener::onMoreLinkClicked));
        brandItems = new ArrayList();
        brandItems.add(createSwitchItem(settingsListener,settings,"new"));
        brandItems.add(createSwitchItem(settingsListener,settings,"preorder"));
        brandItems.add(new LinkItem("",getString(StringRes.pushSettingsMore),settingsListener::onMoreLinkClicked));
        stockItems = new ArrayList();
        stockItems.add(createSwitchItem(settingsListener,settings,"rearrival"));
        stockItems.add(createSwitchItem(settingsListener,settings,"price_down"));
        stockItems.add(createSwitchItem(settingsListener,settings,"little_stock"));
        stockItems.add(createSwitchItem(settingsListener,settings,"reserve_to_sale_start"));
        staffItems = new ArrayList();
        staffItems.add(createSwitchItem(settingsListener,settings,"update_coordinate"));
        itemExtras = new ArrayList();
        itemExtras.add(new SectionTitleItem(getString(StringRes.pushSettingsItemSectionTitle)));
        itemExtras.add(new LinkItem(getString(StringRes.pushSettingsItemLinkTitle),"", settingsListener::onItemLinkClicked));
        itemExtras.add(new LinkItem(getString(StringRes.pushSettingsSaleLinkTitle),"", settingsListener::onSaleLinkClicked));
        // NEWS is the initial tab, matching NoticeTabViewHolder's default: the header, two
        // switches and the link, four rows in all.
        return itemsForTab(NoticeTabLayout.TabType.NEWS);
    }
    private SettingsItem itemAt(int position) {
        // RecyclerView.NO_POSITION yields null; getItemViewType then returns -1, and each holder's
        // bind ignores a null item.
        if(position==RecyclerView.NO_POSITION) return null;
        return (SettingsItem)items.get(position);
    }

    private String getString(int stringRes) {
        return context.getResources().getString(stringRes);
    }

    private void onTabSelected(NoticeTabLayout.TabType tabType) {
        // The returned list is ignored because itemsForTab already stores it in items.
        itemsForTab(tabType);
        // The notifyDataSetChanged call is posted rather than made here, so between the swap and
        // that later call getItemCount already reports the new tab's size.
        AppUtils.createMainHandler().post(this::notifyDataSetChanged);
    }

    /**
     * Maps a notification key to its title string and wraps it in a SwitchItem whose listener is
     * settingsListener.onSettingChanged. A key missing from settings gives null, which SwitchItem
     * turns into on. A key with no case throws RuntimeException, so a new key needs a new case
     * here.
     */
    private SwitchItem createSwitchItem(SettingsListener settingsListener,HashMap<String,Boolean> settings, String key) {
        String title;
        switch (key) {
            case "notice":
                title = getString(StringRes.noticeTypeNotice);
                break;
            case "sale":
                title = getString(StringRes.noticeTypeSale);
                break;
            case "new":
                title = getString(StringRes.noticeTypeNew);
                break;
            case "preorder":
                title = getString(StringRes.noticeTypePreorder);
                break;
            case "rearrival":
                title = getString(StringRes.noticeTypeRearrival);
                break;
            case "price_down":
                title = getString(StringRes.noticeTypePriceDown);
                break;
            case "reserve_to_sale_start":
                title = getString(StringRes.noticeTypeReserveToSaleStart);
                break;
            case "little_stock":
                title = getString(StringRes.noticeTypeLittleStock);
                break;
            case "update_coordinate":
                title = getString(StringRes.noticeTypeUpdateCoordinate);
                break;
            default:
                throw new RuntimeException("noticeTypeが設定されていません");
        }
        return new SwitchItem(title, key, settings.get(key),settingsListener::onSettingChanged);
    }

    /**
     * Builds a fresh list of the header plus the chosen tab's rows and stores it as items. For
     * ITEM that is 1 header + 4 switches + 3 extras = 8 rows; a tab type with no case leaves only
     * the header.
     */
    private List itemsForTab(NoticeTabLayout.TabType tabType) {
        List items = new ArrayList();
        items.add(headerItem);
        switch (tabType) {
            case NEWS:
                items.addAll(newsItems);
                break;
            case BRAND:
                items.addAll(brandItems);
                break;
            case ITEM:
                items.addAll(stockItems);
                items.addAll(itemExtras);
                break;
            case STAFF:
                items.addAll(staffItems);
                break;
        }
        this.items = items;
        return items;
    }
    /**
     * Handler for item change events
     */
    public interface SettingsListener {
        void onSettingChanged(String key, boolean enabled);
        void onSaleLinkClicked();
        void onMoreLinkClicked();
        void onItemLinkClicked();
    }


    /**
     * Binds an item to a view holder
     */
    public void bindItem(SettingsViewHolder viewHolder, int position) {
        viewHolder.bind(itemAt(position));
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeCode) {

        // The code comes from getItemViewType, which returns SettingsItem.ViewType codes; fromCode
        // throws on any other value, including -1.
        SettingsItem.ViewType viewType = SettingsItem.ViewType.fromCode(viewTypeCode);
        int layoutRes = viewType.getLayoutRes();
        View view = inflater.inflate(layoutRes, parent, false);
        // Each of the four ViewType constants has a case, so the default branch is reached only if
        // a constant is added without one.
        switch (viewType) {
            case SECTION_HEADER_NOTICE:
                return new NoticeTabViewHolder(view);
            case SECTION_HEADER_TITLE:
                return new SectionTitleViewHolder(view);
            case CELL_TITLE_SWITCH:
                return new SwitchViewHolder(view);
            case CELL_TITLE_LINK:
                return new LinkViewHolder(view);
            default:
                throw new RuntimeException("PushSettingsViewTypeにViewTypeが設定されていません");
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the view type of the specified position (view type of a holder)
     * See: {@link SettingsItem#getViewType()}
     */
    @Override
    public int getItemViewType(int position) {
        SettingsItem item = itemAt(position);
        if (item == null) {
            // no item at this position
            return -1;
        }
        return item.getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every return in onCreateViewHolder is a SettingsViewHolder
        // subclass.
        bindItem((SettingsViewHolder) viewHolder, position);
    }
}
