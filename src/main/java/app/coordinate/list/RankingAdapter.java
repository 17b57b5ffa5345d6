/*
 * Drives a RecyclerView whose rows depend on the selected tab: a header, then either an optional
 * coordinate ranking plus paged coordinates, paged staff, or a staff ranking. loadFirst resets the
 * page counters and builds a new list starting from a header cell, while load appends the next
 * page to the current items. Each fetch works on a copy of the list and, on success, swaps the
 * copy into items and calls notifyDataSetChanged. requestCount is shared by all three loaders, so
 * starting any request makes every earlier one report false when its response arrives. Holder
 * events are forwarded unchanged to the RankingListener.
 */
package app.coordinate.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.CoordinateStaffApi;
import app.search.SearchCondition;
import app.search.SortOrder;
import app.snap.Member;
import app.snap.MemberPage;
import app.snap.Snap;
import app.snap.SnapPage;

import com.dranolix.app.msrc.widget.CheckableImageView;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<CellViewHolder> implements HeaderViewHolder.TabSelectListener,
        RankingCellViewHolder.RankingCellListener,
        CoordinateCellViewHolder.CoordinateListener,
        StaffViewHolder.ItemClickListener {
    /**
     * onResult receives true when a fetched page was applied and false when the fetch failed,
     * returned no response or was overtaken by a later request.
     */
    interface ResultCallback {
        void onResult(Boolean success);
    }
    /**
     * Receives the events forwarded from the cell holders and the header's tab selection.
     */
    public interface RankingListener {
        void onMessage(String message);
        void onItemClick(String staffId);
        void onFavoriteChanged(String id, Boolean checked, CheckableImageView imageView);
        void onTabSelected(CoordinateTopHeaderTabLayout.Tab tab);
    }
    private final LayoutInflater inflater;
    private final RankingListener listener;
    /**
     * Chooses which loader loadFirst and load use; onTabSelected changes it.
     */
    private CoordinateTopHeaderTabLayout.Tab tabType;
    /**
     * Raw list of ListItem objects, replaced as a whole by the on...Loaded methods rather than
     * edited in place.
     */
    private List items;
    /**
     * Set once a loader sees the last page. Only loadFirst resets it, and load itself does not
     * check it.
     */
    private Boolean lastPageReached;
    /**
     * The page counters are 1-based. Each one advances only when the latest request for its page
     * succeeds.
     */
    private int coordinatePage;
    private int rankingPage;
    private int staffPage;
    /**
     * Increases with every request. A response is applied only while its request is the latest;
     * an older one reports false.
     */
    private int requestCount;
    /**
     * Defaults until loadFirst stores the caller's conditions; load and onTabSelected reuse
     * whatever is stored.
     */
    private SortOrder coordinateCondition = new SortOrder();
    private SearchCondition staffCondition = new SearchCondition();
    RankingAdapter(Context context, CoordinateTopHeaderTabLayout.Tab tabType, RankingListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.tabType = tabType;
        this.listener = listener;
        this.coordinatePage = 1;
        this.rankingPage = 1;
        this.staffPage = 1;
        this.lastPageReached = false;
        // The list starts empty, so nothing is shown until a loadFirst response is applied.
        this.items = new ArrayList();
    }
    public void loadFirst(SortOrder coordinateCondition, SearchCondition staffCondition , FirstLoadCallback callback) {
        this.coordinateCondition = coordinateCondition;
        this.staffCondition = staffCondition;
        this.coordinatePage = 1;
        this.rankingPage = 1;
        this.staffPage = 1;
        this.lastPageReached = false;
        List firstItems = new ArrayList();
        // Every first load starts from a header cell for the current tab. The old items stay on
        // screen until the new list is applied.
        firstItems.add(new HeaderCell(this.tabType));
        switch (this.tabType) {
            case COORDINATE:
                // For the coordinate tab, up to five ranking coordinates are fetched first with
                // staffCondition. This request takes a number too, so a newer request makes it
                // report false without loading the list.
                int request = ++this.requestCount;
                CoordinateStaffApi.fetchCoordinates(5, staffCondition, (success, response) -> {
                    if (request == this.requestCount) loadCoordinateRanking(firstItems, coordinateCondition, staffCondition, callback, success, response);
                    else callback.onResult(false);
                });
                break;
            case STAFF_LIST:
                // The staff tabs fetch 50 per page, and the lambda passes the result on to the
                // FirstLoadCallback.
                loadStaff(firstItems, 50, coordinateCondition, staffCondition, (success)-> callback.onResult(success));
                break;
            case STAFF_RANKING:
                loadRanking(firstItems, 50, staffCondition, (success)-> callback.onResult(success));
                break;
        }
    }
    /**
     * Appends the next page for the current tab, continuing from the stored page counter and
     * conditions. this.items is copied before the fetch, so the shown list doesn't change until
     * the response is applied.
     */
    public void load(ResultCallback callback) {
        switch (this.tabType) {
            case COORDINATE:
                loadCoordinate(this.items, 50, this.coordinateCondition, this.staffCondition, callback);
                break;
            case STAFF_RANKING:
                loadRanking(this.items, 50, this.staffCondition, callback);
                break;
            case STAFF_LIST:
                loadStaff(this.items, 50, this.coordinateCondition, this.staffCondition, callback);
                break;
        }
    }
    public Boolean isLastPageReached() {
        return this.lastPageReached;
    }
    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the code from getItemViewType; an unknown code throws in fromCode.
        ListItem.ViewType type = ListItem.ViewType.fromCode(viewType);
        int layoutId = type.getLayoutRes();
        View view = this.inflater.inflate(layoutId, parent, false);
        // The adapter itself is passed as the listener to each holder that reports events;
        // TotalViewHolder gets none.
        switch (type) {
            case HEADER_CELL:
                return new HeaderViewHolder(view, this);
            case COORDINATE_LIST_ITEM_CELL:
                return new CoordinateCellViewHolder(view, this);
            case COORDINATE_RANKING_CELL:
                return new RankingCellViewHolder(view, this);
            case STAFF_LIST_ITEM_CELL:
                return new StaffViewHolder(view, this);
            case LIST_TOTAL_ITEM_CELL:
                return new TotalViewHolder(view);
            default:
                throw new RuntimeException("ListTypeにViewTypeが設定されていません");
        }
    }
    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {
        // The cast relies on items holding only ListItem objects.
        holder.bind((ListItem) this.items.get(position));
    }
    @Override
    public int getItemViewType(int position) {
        ListItem item = (ListItem)this.items.get(position);
        return item.getType();
    }
    @Override
    public int getItemCount() {
        return this.items.size();
    }
    @Override
    public void onMessage(String message) {
        this.listener.onMessage(message);
    }
    @Override
    public void onItemClick(String staffId) {
        this.listener.onItemClick(staffId);
    }
    @Override
    public void onTabSelected(CoordinateTopHeaderTabLayout.Tab tab) {
        // The tab is stored before loadFirst, so the reload builds the header and list for the new
        // tab. Its numbered request makes any load still in flight for the old tab report false.
        this.tabType = tab;
        this.listener.onTabSelected(tab);
        loadFirst(this.coordinateCondition, this.staffCondition, RankingAdapter::ignoreResult);
    }
    /** タブ選択時のロード結果を無視する */
    private static void ignoreResult(Boolean success) {}
    /** ランキング用のコーデ(最大5件)が取得できればランキングセルを追加してから、コーデ一覧をロードする
     * @param firstItems ヘッダーを含む1回目のロードのアイテム
     * @param coordinateCondition 現在のソート指定
     * @param staffCondition 現在の検索条件
     * @param callback loadFirstに渡されたコールバック
     * @param success スナップ取得成功判定
     * @param response 取得レスポンス
     * */
    private void loadCoordinateRanking(List firstItems, SortOrder coordinateCondition, SearchCondition staffCondition , FirstLoadCallback callback , Boolean success ,SnapPage response) {
        if (success && response != null) {
            List ranking = response.getSnaps();
            // A failed or empty ranking fetch adds no ranking cell but still goes on to load the
            // coordinate list.
            if(!ranking.isEmpty()) {
                firstItems.add(new RankingItem(ranking));
            } // if: firstItemsにランキングセルの情報(スナップリスト)を追加
        }
        // Adapts FirstLoadCallback to ResultCallback through a method reference.
        loadCoordinate(firstItems, 50, coordinateCondition, staffCondition, callback::onResult);
    }
    /** コーデ一覧の取得結果をアイテムに追加して反映する
     * @param callback 結果を通知するコールバック
     * @param success スナップ取得成功判定
     * @param response スナップレスポンス
     * */
    private void onCoordinateLoaded(ResultCallback callback, List addedItems,Boolean success, SnapPage response) {
        if (success && response != null) {
            for (Snap snap : (List<Snap>) response.getSnaps()) {
                addedItems.add(new CoordinateItem(snap));
            }
            // 次のデータがない場合はフラグを立てる
            if(!response.getHasNext()){
                this.lastPageReached = true;
            }
            // 最後まで取得済みでコーデも件数セルもない場合は、末尾に件数0のセルを追加する
            if(this.lastPageReached){
                // Scans from the start. The first CoordinateItem or TotalItemCell means the list
                // already has rows, so it is applied as is. Otherwise i ends at the list size and
                // the zero-count cell goes last; for example, [header, ranking] gives i = 2.
                int i = 0;
                for (Object obj : addedItems){
                    ListItem item = (ListItem)obj;
                    if (!(item instanceof CoordinateItem) && !(item instanceof TotalItemCell)){
                        i++;
                        continue;
                    }
                    this.items = addedItems;
                    notifyDataSetChanged();
                    callback.onResult(true);
                    return;
                }
                addedItems.add(i,new TotalItemCell("対象コーディネート",0));
            }
            this.items = addedItems;
            notifyDataSetChanged();
            callback.onResult(true);
            return;
        }
        // On failure the shown items, the page counter and lastPageReached are left unchanged.
        callback.onResult(false);
    }
    /** コーデ一覧の次のページを取得する
     * @param firstItems 現在のアイテム
     * @param coordinateCondition 現在のソート指定
     * @param limit 取得件数
     * @param callback 結果を通知するコールバック
     * */
    private void loadCoordinate(List firstItems, Integer limit, SortOrder coordinateCondition, SearchCondition staffCondition , ResultCallback callback) {
        // 現在のアイテムのコピーに取得結果を追加する
        List addedItems = new ArrayList(firstItems);
        // The current page is captured for this request. The counter advances only when this
        // response succeeds and no later request has been issued.
        int page = this.coordinatePage;
        // Numbered after the page is read; the response is applied only if this is still the
        // latest request of any kind.
        int request = ++this.requestCount;
        CoordinateStaffApi.fetchCoordinatePage(page, limit, coordinateCondition, staffCondition, (success, response) -> {
            if (request != this.requestCount) { callback.onResult(false); return; }
            if (success && response != null) this.coordinatePage = page + 1;
            onCoordinateLoaded(callback, addedItems, success, response);
        });
    }
    /**
     * @param callback 結果を通知するコールバック
     * @param success スタッフ取得成功判定
     * @param response スタッフのレスポンス
     * */
    private void onStaffLoaded(ResultCallback callback,List addedItems, Integer limit,Boolean success, MemberPage response) {
        // Same flow as onCoordinateLoaded, but the last page is found from the response count
        // instead of a hasNext flag.
        if (success && response != null) {
            for (Member member : (List<Member>) response.getMembers()) {
                addedItems.add(new StaffItemCell(member));
            }

            // A response count below limit marks the last page. For example, with limit 50 and a
            // count of 37, lastPageReached becomes true.
            if(response.getCount() < limit){
                this.lastPageReached = true;
            }
            if(this.lastPageReached){
                // As for coordinates, a zero-count staff total cell is appended only when the list
                // holds no staff cell and no total cell.
                int i = 0;
                for (Object obj : addedItems){
                    ListItem item = (ListItem)obj;
                    if(!(item instanceof StaffItemCell) && !(item instanceof TotalItemCell)){
                        i++;
                        continue;
                    }
                    this.items = addedItems;
                    notifyDataSetChanged();
                    callback.onResult(true);
                    return;
                }
                addedItems.add(i,new TotalItemCell("対象スタッフ",0));
            }
            this.items = addedItems;
            notifyDataSetChanged();
            callback.onResult(true);
            return;
        }
        callback.onResult(false);
    }
    /**
     * @param firstItems 現在のアイテム
     * @param coordinateCondition 現在のソート指定
     * @param limit 取得件数
     * @param callback 結果を通知するコールバック
     * */
    private void loadStaff(List firstItems, Integer limit, SortOrder coordinateCondition, SearchCondition staffCondition , ResultCallback callback) {
        // A copy, so the displayed list stays unchanged until the response is applied.
        List addedItems = new ArrayList(firstItems);
        int page = this.staffPage;
        int request = ++this.requestCount;
        CoordinateStaffApi.fetchStaffListPage(page, limit, coordinateCondition, staffCondition, (success, response) -> {
            if (request != this.requestCount) { callback.onResult(false); return; }
            if (success && response != null) this.staffPage = page + 1;
            onStaffLoaded(callback, addedItems, limit, success, response);
        });
    }
    /**
     * @param callback 結果を通知するコールバック
     * @param success スタッフ取得成功判定
     * @param response スタッフのレスポンス
     * */
    private void onRankingLoaded(ResultCallback callback, List addedItems,Integer limit ,Boolean success, MemberPage response) {
        if (success && response != null) {
            List<Member> members = response.getMembers();
            // Ranks continue from the staff cells already in the list. With 20 present, the first
            // new member gets rank 21.
            int count = 0;
            for (Object item : addedItems){
                if (item instanceof StaffItemCell){
                    count++;
                }

            }
            for (Member member : members) {
                // The size includes the header. A member is added only while size <= 50, and the
                // loop stops once the rank reaches 50, which also sets lastPageReached.
                if(addedItems.size() <= 50){
                    addedItems.add(new StaffItemCell(member,++count));
                }
                if(count >= 50){
                    this.lastPageReached = true;
                    break;
                }
            }
            // A short page also ends paging, even when the rank cap was not reached.
            if(response.getCount() < limit){
                this.lastPageReached = true;
            }
            if(this.lastPageReached){
                int i = 0;
                for (Object obj : addedItems){
                    ListItem item = (ListItem)obj;
                    if (!(item instanceof StaffItemCell) && !(item instanceof TotalItemCell)){
                        i++;
                        continue;
                    }
                    this.items = addedItems;
                    notifyDataSetChanged();
                    callback.onResult(true);
                    return;
                }
                addedItems.add(i,new TotalItemCell("対象スタッフ",0));
            }
            this.items = addedItems;
            notifyDataSetChanged();
            callback.onResult(true);
            return;
        }
        callback.onResult(false);
    }
    /**
     * @param firstItems 現在のアイテム
     * @param coordinateCondition 現在の検索条件
     * @param limit 取得件数
     * @param callback 結果を通知するコールバック
     * */
    private void loadRanking(List firstItems, Integer limit, SearchCondition coordinateCondition, ResultCallback callback) {
        List addedItems = new ArrayList(firstItems);
        // Uses its own counter, which advances only on a successful response to the latest
        // request, as in the other loaders.
        int page = this.rankingPage;
        int request = ++this.requestCount;
        CoordinateStaffApi.fetchStaffRanking(page,limit,coordinateCondition,(success, response) -> {
            if (request != this.requestCount) { callback.onResult(false); return; }
            if (success && response != null) this.rankingPage = page + 1;
            onRankingLoaded(callback,addedItems,limit,success,response);
        });
    }
    /**
     * Callback type taken by loadFirst; it receives the result of the first list load.
     */
    interface FirstLoadCallback {
        void onResult(Boolean success);
    }
    /**
     * Forwards a successful favorite change from a coordinate row to the RankingListener.
     */
    @Override
    public void onFavoriteChanged(String id ,Boolean checked, CheckableImageView imageView) {this.listener.onFavoriteChanged(id,checked,imageView);}
}
