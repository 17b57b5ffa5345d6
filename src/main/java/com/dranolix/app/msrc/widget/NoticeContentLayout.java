/*
 * A ConstraintLayout that holds four RecyclerViews, one per notice tab, and shows one at a time.
 * showTab sets visibility by TabType and reads four JSON arrays from the NoticeStore singleton. It
 * parses them into NoticeItems, dropping incomplete entries, hands each list to its own
 * NoticeAdapter with the collapsed flag, and adds or removes a shared divider depending on whether
 * the list is empty. Each adapter shows a single EmptyItem row for an empty list. Row clicks go
 * from NoticeViewHolder to its adapter and on to the listener given to setListener.
 * ListItem.ViewType ties the integer view-type codes to row layouts.
 */
package com.dranolix.app.msrc.widget;

import app.common.JsonUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.fragment2.NoticeStore;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.StringIds;
import app.config.IdRes;
import app.config.ResourceIds;
import app.config.LayoutRes;

public class NoticeContentLayout extends ConstraintLayout {

    private RecyclerView newsList;
    private RecyclerView brandList;
    private RecyclerView itemList;
    private RecyclerView staffList;

    private NoticeAdapter newsAdapter;
    private NoticeAdapter brandAdapter;
    private NoticeAdapter itemAdapter;
    private NoticeAdapter staffAdapter;

    /**
     * One DividerItemDecoration instance is shared by all four lists and added or removed per list
     * in updateDivider.
     */
    private DividerItemDecoration divider;

    public NoticeContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, LayoutRes.NOTICE_CONTENT_LAYOUT, this);
        newsList = view.findViewById(ResourceIds.NEWS_LIST);
        brandList = view.findViewById(ResourceIds.BRAND_LIST);
        itemList = view.findViewById(ResourceIds.ITEM_LIST);
        staffList = view.findViewById(ResourceIds.STAFF_LIST);

        // レイアウトマネージャ
        LinearLayoutManager news = new LinearLayoutManager(context);
        LinearLayoutManager brand = new LinearLayoutManager(context);
        LinearLayoutManager item = new LinearLayoutManager(context);
        LinearLayoutManager staff = new LinearLayoutManager(context);

        newsList.setLayoutManager(news);
        brandList.setLayoutManager(brand);
        itemList.setLayoutManager(item);
        staffList.setLayoutManager(staff);

        // 仕切り線の設定
        divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        // Passing a null theme resolves the drawable without theme attributes.
        Drawable deviderDrawable = context.getResources().getDrawable(IdRes.NOTICE_DIVIDER, null);
        divider.setDrawable(deviderDrawable);

        newsAdapter = new NoticeAdapter();
        brandAdapter = new NoticeAdapter();
        itemAdapter = new NoticeAdapter();
        staffAdapter = new NoticeAdapter();

        newsList.setAdapter(newsAdapter);
        brandList.setAdapter(brandAdapter);
        itemList.setAdapter(itemAdapter);
        staffList.setAdapter(staffAdapter);
    }

    /**
     * The same listener goes to all four adapters, so the callback gets the NoticeItem but not
     * which tab it came from.
     */
    public void setListener(NoticeAdapter.OnNoticeClickListener listener) {
        newsAdapter.setOnNoticeClickListener(listener);
        brandAdapter.setOnNoticeClickListener(listener);
        itemAdapter.setOnNoticeClickListener(listener);
        staffAdapter.setOnNoticeClickListener(listener);
    }

    /**
     * The decoration count stands in for "divider present", which holds while the divider is the
     * only decoration added. Repeated calls therefore neither stack dividers nor remove twice.
     */
    private void updateDivider(boolean isEmpty, RecyclerView list) {
        // 表示データがない場合は枠線を非表示
        if (isEmpty) {
            if (list.getItemDecorationCount() > 0) {
                list.removeItemDecoration(divider);
            }
        } else {
            if (list.getItemDecorationCount() == 0) {
                list.addItemDecoration(divider);
            }
        }
    }

    /**
     * All four lists are re-read and rebound on every call, not only the visible one, so hidden
     * tabs stay current.
     */
    public void showTab(NoticeTabLayout.TabType tabType, boolean collapsed) {
        newsList.setVisibility(tabType == NoticeTabLayout.TabType.NEWS ? View.VISIBLE : View.GONE);
        brandList.setVisibility(tabType == NoticeTabLayout.TabType.BRAND ? View.VISIBLE : View.GONE);
        itemList.setVisibility(tabType == NoticeTabLayout.TabType.ITEM ? View.VISIBLE : View.GONE);
        staffList.setVisibility(tabType == NoticeTabLayout.TabType.STAFF ? View.VISIBLE : View.GONE);

        NoticeStore noticeStore = NoticeStore.getInstance();
        // Tabs map to store lists as follows: NEWS uses sale notices, BRAND new notices, ITEM
        // stock notices and STAFF coordinate notices.
        List<NoticeItem> newsNotices = parseNotices(noticeStore.getSaleNotices());
        List<NoticeItem> brandNotices = parseNotices(noticeStore.getNewNotices());
        List<NoticeItem> itemNotices = parseNotices(noticeStore.getStockNotices());
        List<NoticeItem> staffNotices = parseNotices(noticeStore.getCoordinateNotices());
        newsAdapter.setNotices(newsNotices, collapsed);
        brandAdapter.setNotices(brandNotices, collapsed);
        itemAdapter.setNotices(itemNotices, collapsed);
        staffAdapter.setNotices(staffNotices, collapsed);

        updateDivider(newsNotices.isEmpty(), newsList);
        updateDivider(brandNotices.isEmpty(), brandList);
        updateDivider(itemNotices.isEmpty(), itemList);
        updateDivider(staffNotices.isEmpty(), staffList);
    }

    /**
     * optJSONObject gives null for entries that are not objects, and fromJson turns those into
     * null, so they are skipped. The index passed as position is the raw array index, so skipped
     * entries leave gaps. For example, if entry 1 is dropped, entries 0 and 2 are both even and
     * get the same background.
     */
    private List<NoticeItem> parseNotices(JSONArray noticeArray) {
        List<NoticeItem> notices = new ArrayList<>();
        for (int i = 0; i < noticeArray.length(); i++) {
            NoticeItem item =
                    NoticeItem.fromJson(noticeArray.optJSONObject(i), i);
            if (item == null) {
                continue;
            }
            notices.add(item);
        }
        return notices;
    }

    /**
     * お知らせのメッセージ
     */
    public static class NoticeItem extends ListItem{
        final private String noticeId;
        final private String message;
        final private int position;

        private NoticeItem(String noticeId, String message, int position) {
            this.noticeId = noticeId;
            this.message = message;
            this.position = position;
        }

        /**
         * An entry is rejected when notice_id, display_from or message is missing, JSON null or an
         * empty string. display_from is checked but not kept.
         */
        static NoticeItem fromJson(JSONObject noticeObj, int position) {
            if (noticeObj == null) {
                return null;
            }

            // 必須項目が欠けているものは表示無し
            if (noticeObj.isNull("notice_id")
                    || noticeObj.isNull("display_from")
                    || noticeObj.isNull("message")) {
                return null;
            }
            String noticeId = JsonUtils.optStringOrNull(noticeObj, "notice_id");
            if (noticeId == null || noticeId.isEmpty()) {
                return null;
            }

            String displayFrom = JsonUtils.optStringOrNull(noticeObj, "display_from");
            if (displayFrom == null || displayFrom.isEmpty()) {
                return null;
            }

            String message = JsonUtils.optStringOrNull(noticeObj, "message");
            if (message == null || message.isEmpty()) {
                return null;
            }

            return new NoticeItem(noticeId, message, position);
        }

        @Override
        ViewType getViewType() {
            return ViewType.NOTICE;
        }

        int getPosition() {
            return position;
        }

        String getMessage() {
            return message;
        }

        public String getNoticeId() {
            return noticeId;
        }
    }

    /**
     * Holders call onNoticeClick on the adapter, which forwards to the outer listener only if one
     * is set.
     */
    static public class NoticeAdapter extends RecyclerView.Adapter
            implements NoticeViewHolder.OnNoticeClickListener {

        public interface OnNoticeClickListener {
            void onNoticeClick(NoticeItem notice);
        }

        private OnNoticeClickListener listener;
        private List<ListItem> notices = new ArrayList<>();
        private boolean collapsed;

        NoticeAdapter() {
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // fromCode throws for an unknown code. The switch covers both ViewType constants, so
            // the trailing throw is not reached with the current enum.
            ListItem.ViewType currentViewType = ListItem.ViewType.fromCode(viewType);
            // xmlからViewを作成
            int layoutId = currentViewType.getLayoutId();
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            // ViewHolderを返す
            switch (currentViewType) {
                case NOTICE:
                    return new NoticeViewHolder(view, this);
                case EMPTY:
                    return new EmptyViewHolder(view);
            }
            throw new RuntimeException("NoticeViewTypeにViewTypeが設定されていません");
        }

        public void setOnNoticeClickListener(OnNoticeClickListener listener) {
            this.listener = listener;
        }

        /**
         * The row list is rebuilt each time, so the caller's list is not held. An empty input
         * yields exactly one EmptyItem row, so the list is never empty.
         */
        public void setNotices(List<NoticeItem> noticeItems, boolean collapsed) {
            notices = new ArrayList<>();
            if (noticeItems.isEmpty()) {
                // データがない場合
                notices.add(EmptyItem.createEmpty());
            } else {
                // データがある場合
                notices.addAll(noticeItems);
            }

            // While collapsed is true, getItemCount caps the rows at two.
            this.collapsed = collapsed;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            int size = notices.size();
            // Example: five notices while collapsed show 2 rows; one notice shows 1; an empty list
            // shows its single EmptyItem row.
            return collapsed && size >= 2 ? 2 : size;
        }

        /**
         * Returns the row's ViewType code, which onCreateViewHolder turns back into a ViewType.
         */
        @Override
        public int getItemViewType(int position) {
            // int型のViewTypeを返す
            return notices.get(position).getViewTypeCode();
        }

        @Override
        public void onNoticeClick(NoticeItem notice) {
            if (listener != null) {
                listener.onNoticeClick(notice);
            }
        }

        public void bindItem(BaseViewHolder holder, int position) {
            int currentPosition = position;
            holder.bind(notices.get(currentPosition));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseViewHolder) holder, position);
        }
    }

    /**
     * 空の状態のアイテム
     */
    public static class EmptyItem extends ListItem {
        @Override
        ViewType getViewType() {
            return ViewType.EMPTY;
        }

        public static EmptyItem createEmpty() {
            return new EmptyItem();
        }
    }

    /**
     * RecyclerView内に保持するアイテム
     */
    abstract static class ListItem {
        /**
         * getItemViewType returns these codes and onCreateViewHolder maps them back, so each code
         * must be unique and each layout must suit its holder.
         */
        enum ViewType {
            NOTICE(0,LayoutRes.NOTICE_ITEM),
            EMPTY(1,LayoutRes.NOTICE_EMPTY_ITEM);

            private int code;
            private int layoutRes;

            ViewType(int code, int layoutRes) {
                this.code = code;
                this.layoutRes = layoutRes;
            }

            public int getCode() {
                return code;
            }

            public int getLayoutId() {
                return layoutRes;
            }

            public static ViewType fromCode(int code) {
                for (ViewType type : values()) {
                    if (type.code == code) {
                        return type;
                    }
                }
                throw new RuntimeException("定義されていないViewTypeです");
            }
        }

        /**
         * 自身が属するViewTypeの取得
         */
        abstract ViewType getViewType();

        /**
         * ViewTypeのコードを取得
         */
        int getViewTypeCode() {
            return getViewType().getCode();
        }
    }

    abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
        abstract void bind(ListItem item);
    }

    static class EmptyViewHolder extends BaseViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(ListItem item) {
            // 何もしない
        }
    }

    /**
     * Shows one notice's message on a background that alternates by the notice's array position
     * and reports clicks to the adapter.
     */
    static class NoticeViewHolder extends BaseViewHolder {
        private final ConstraintLayout container;
        private final TextView messageView;
        private final OnNoticeClickListener listener;

        /**
         * クリック時の処理
         */
        public interface OnNoticeClickListener {
            void onNoticeClick(NoticeItem notice);
        }

        NoticeViewHolder(View itemView, OnNoticeClickListener clickListener) {
            super(itemView);
            this.listener = clickListener;
            container = itemView.findViewById(ResourceIds.NOTICE_CONTAINER);
            messageView = itemView.findViewById(ResourceIds.NOTICE_MESSAGE);
        }

        void bind(ListItem item) {
            // EmptyItem and any other non-notice item are left unbound.
            if (!(item instanceof NoticeItem)) {
                return;
            }
            // キャスト
            final NoticeItem notice = (NoticeItem)item;

            // The click listener is reset on every bind because recycled holders show different
            // notices.
            itemView.setOnClickListener((v) -> onItemClicked(notice, v));
            messageView.setText(notice.getMessage());
            // Example: positions 0 and 2 use the EVEN colour, and position 1 uses the ODD colour.
            int colorRes = (notice.getPosition() % 2 == 0)
                    ? StringIds.NOTICE_BACKGROUND_EVEN : StringIds.NOTICE_BACKGROUND_ODD;
            int bgColor = ContextCompat.getColor(itemView.getContext(), colorRes);
            container.setBackgroundColor(bgColor);
        }

        private void onItemClicked(NoticeItem notice, View v) {
            // listener is the adapter passed in by onCreateViewHolder, so it is never null here.
            this.listener.onNoticeClick(notice);
        }
    }
}
