/*
 * Builds the my-page menu as a list of row items and feeds it to a RecyclerView. buildItems
 * decides which rows exist from two registry flags. getItemViewType passes each item's type id to
 * onCreateViewHolder, which maps the id back to a layout and a holder class. onBindViewHolder goes
 * through refreshViewHolder, so preview rows re-read saved preferences before they bind. Each row
 * action goes to the single MypageListener, and updateItems rebuilds the whole list.
 */
package mypage2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.common.AppInfo;
import app.config.AppPrefs;
import app.config.BrandRegistry;
import app.config.StringRes;

public class MypageAdapter extends RecyclerView.Adapter {

    /**
     * Receives every row action. The adapter only routes taps and switch changes here and does
     * nothing else with them.
     */
    public interface MypageListener {
        void onProfileClick();
        void onSettingsClick();
        void onLogoutClick();
        void onAboutClick();
        void onHelpClick();
        void onNoticeClick();
        void onFeedbackClick();
        void onTermsClick();
        void onPrivacyClick();
        void onLicenseClick();
        void onContactClick();
        void onSwitchChanged(boolean checked);
        void onPreviewDateClick();
        void onPreviewTimeClick();
    }

    /**
     * Holds the MypageItem rows. After it is built, updateItems replaces it as a whole, and no
     * rows are added or removed in place.
     */
    private List items;
    private final LayoutInflater inflater;
    private final Context context;

    public MypageAdapter(Context context, MypageListener listener) {
        // context must be set before buildItems runs, because the row titles and the version text
        // are read through it.
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = buildItems(listener);
    }

    private List buildItems(MypageListener listener) {

        // The anonymous ArrayList subclass runs these adds in its initializer, so it can call
        // getString2 and read context from the adapter around it.
        return new ArrayList() {{

            // With both the ready and enabled flags set, the list holds 6 + 4 + 2 + 2 = 14 rows.
            // With both cleared, only the four unconditional rows remain.
            if (BrandRegistry.getInstance().getReady()) {
                add(new TitleLinkItem(getString2(StringRes.stringProfile), listener::onProfileClick));
                add(new TitleLinkItem(getString2(StringRes.stringSettings), listener::onSettingsClick));
                add(new TitleLinkItem(getString2(StringRes.stringLogout), listener::onLogoutClick));
                add(new TitleLinkItem(getString2(StringRes.stringHelp), listener::onHelpClick));
                add(new TitleLinkItem(getString2(StringRes.stringAbout), listener::onAboutClick));
                add(new TitleLinkItem(getString2(StringRes.stringFeedback), listener::onFeedbackClick));
            }
            add(new TitleLinkItem(getString2(StringRes.stringTerms), listener::onTermsClick));
            add(new TitleDetailItem(getString2(StringRes.stringVersion), AppInfo.getVersionName(context)));
            add(new TitleLinkItem(getString2(StringRes.stringNotice), listener::onNoticeClick));
            add(new TitleLinkItem(getString2(StringRes.stringPrivacy), listener::onPrivacyClick));
            if (BrandRegistry.getInstance().getReady()) {
                add(new TitleLinkItem(getString2(StringRes.stringLicense), listener::onLicenseClick));
                add(new TitleLinkItem(getString2(StringRes.stringContact), listener::onContactClick));
            }

            // The preview rows take their first state from saved preferences.
            if (BrandRegistry.getInstance().getEnabled()) {
                add(new PreviewSwitchItem(
                        getString2(StringRes.stringPreviewMode),
                        AppPrefs.isPreviewModeEnabled(),
                        (checked) -> listener.onSwitchChanged(checked)
                ));
                add(new PreviewDateTimeItem(
                        getString2(StringRes.stringPreviewDatetime),
                        resolveDate(),
                        new DateTimeItem.DateTimeListener() {
                            @Override
                            public void onDateClick() {
                                listener.onPreviewDateClick();
                            }

                            @Override
                            public void onTimeClick() {
                                listener.onPreviewTimeClick();
                            }
                        }
                ));
            }
        }};
    }

    private MypageItem getItem(int position) {
        // NO_POSITION yields null instead of an index error. Other out-of-range positions still
        // throw from the list.
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        return (MypageItem)items.get(position);
    }

    /**
     * Returns the saved preview date and time, or the current moment if nothing is stored, so it
     * never returns null.
     */
    private Date resolveDate() {
        Date date = AppPrefs.getPreviewDatetime();
        if (date == null) {
            date = new Date();
        }
        return date;
    }

    /**
     * 文字列リソースの取得
     */
    private String getString2(int id) {
        return context.getResources().getString(id);
    }

    // Viewの描画
    public void refreshViewHolder(BaseViewHolder viewHolder, int layoutPosition) {
        // Preview rows are refreshed from preferences first, so a value saved elsewhere shows up
        // when the row is rebound. Other row types bind unchanged.
        MypageItem item = (MypageItem)items.get(layoutPosition);
        MypageItem.ViewType viewType = item.getViewType();

        switch (viewType) {
            case PREVIEW_SWITCH:
                PreviewSwitchItem switchItem = (PreviewSwitchItem) item;
                switchItem.setChecked(AppPrefs.isPreviewModeEnabled());
                break;
            case PREVIEW_DATETIME:
                PreviewDateTimeItem dateItem = (PreviewDateTimeItem)item;
                dateItem.setDate(resolveDate());
                break;
        }
        viewHolder.bind(getItem(layoutPosition));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The id comes from getItemViewType. An id that matches no ViewType makes fromTypeId
        // throw.
        MypageItem.ViewType viewTypeObj = MypageItem.ViewType.fromTypeId(viewType);

        int layoutRes = viewTypeObj.getLayoutRes();
        // attachToRoot is false because the RecyclerView adds the view itself. parent is still
        // passed so its layout params are applied.
        View itemView = this.inflater.inflate(layoutRes, parent, false);

        switch (viewTypeObj) {
            case TITLE_LINK:
                return new TitleLinkViewHolder(itemView);
            case TITLE_DETAIL:
                return new TitleDetailViewHolder(itemView);
            // The plain and preview switch rows share one holder class, as do the two date/time
            // rows. Each pair differs only in its type id.
            case TITLE_SWITCH:
                return new SwitchViewHolder(itemView);
            case PREVIEW_SWITCH:
                return new SwitchViewHolder(itemView);
            case TITLE_DATETIME:
                return new DateTimeViewHolder(itemView);
            case PREVIEW_DATETIME:
                return new DateTimeViewHolder(itemView);
            default:
                throw new RuntimeException("MypageViewTypeにViewTypeが設定されていません");
        }
    }

    public void updateItems(MypageAdapter.MypageListener listener) {
        // Rebuilding reads the registry flags and preferences again. Only position 13 is reported
        // as changed, which in a 14-row list is the preview date/time row.
        this.items = buildItems(listener);
        this.notifyItemChanged(13);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    // viewTypeを返す（onCreateViewHolder()で使用している）
    public int getItemViewType(int position) {
        MypageItem item = getItem(position);
        if (item == null) {
            return -1;
        }
        return item.getItemViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Every bind goes through refreshViewHolder, so preview rows are synced with preferences
        // first.
        refreshViewHolder((BaseViewHolder)viewHolder, position);
    }
}
