/*
 * Feeds a RecyclerView with one favorites tab, showing products, coordinates or staff members as
 * FavoriteListItem rows, plus an empty placeholder row when nothing is left. Rows arrive a page at
 * a time: loadNextPage bumps pageCount and fetches that page. Products come from a paged shop
 * call, while coordinates and staff come from slicing the locally stored favorite ids and fetching
 * those ids. A removal goes through a confirmation dialog, drops the row locally and sets
 * reloadNeeded, so the next page request refetches every loaded page through reloadAll instead of
 * appending. The adapter is also the listener for its row holders: it forwards taps to
 * FavoriteListener and runs an add-to-cart flow that checks the variation's stock before adding
 * one unit. Updates build a new list, swap it into items and call notifyDataSetChanged.
 */
package com.dranolix.app.msrc.widget.favorite;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.CartApi;
import app.api.CoordinateStaffApi;
import app.api.MemberApi;
import app.api.ShopApi;
import app.config.BrandRegistry;
import app.device.FavoriteCoordinates;
import app.device.FavoriteStaff;
import app.product.Product;
import app.product.SkuItem;
import app.product.SkuStatusResult;
import app.snap.Member;
import app.snap.MemberPage;
import app.snap.Snap;
import app.snap.SnapPage;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.RunwayChannelApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for all three row holder types, so actions from any row come back to this
 * adapter.
 */
public class FavoriteAdapter extends RecyclerView.Adapter
implements ItemViewHolder.ItemActionListener,FavoriteItemViewHolder.FavoriteItemListener, StaffListViewHolder.StaffListListener {
    /**
     * Host-side callbacks. For removeProduct, the adapter passes a success runnable that drops the
     * row locally and a failure runnable that shows an alert.
     */
    public interface FavoriteListener {
        void removeProduct(String productId, String sizeCode, Runnable onSuccess, Runnable onFailure);
        void onItemClick(String productId);
        void onItemAction(String productId);
        void onProductOpened(String productId);
        void onActionClick(String coordinateId);
        void onAddedToCart();
        void onLoginRequired();
    }

    private final LayoutInflater inflater;
    private final FavoriteHeaderTabLayout.Tab listType;
    private final FavoriteListener listener;
    /**
     * Tells callers, through getEndReached, that no further page should be requested. For products
     * it is set by a short page; for coordinates and staff it is set by the count of stored ids.
     */
    private Boolean endReached;
    /**
     * Number of pages loaded so far. It is also the number of pages that reloadAll refetches.
     */
    private Integer pageCount;
    private final Integer pageSize;
    /**
     * Set after a removal. It makes the next loadNextPage rebuild from page 1 instead of
     * appending, because for coordinates and staff the per-page id slices shift once an id is
     * removed.
     */
    private Boolean reloadNeeded;
    /**
     * Raw list of FavoriteListItem rows backing the adapter; an index here is a RecyclerView
     * position.
     */
    private List items;

    FavoriteAdapter(Context context, FavoriteHeaderTabLayout.Tab listType, FavoriteListener listener){
        this.inflater = LayoutInflater.from(context);
        this.listType = listType;
        this.listener = listener;
        this.endReached = false;
        this.pageCount = 0;
        // Product tab pages hold 96 entries; coordinate and staff tab pages hold 10.
        this.pageSize = listType == FavoriteHeaderTabLayout.Tab.ITEM ? 96 : 10;
        this.reloadNeeded = false;
        this.items = new ArrayList();
    }

    // ── ViewHolderバインド ───────────────────────────────────────────

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Every holder made by onCreateViewHolder is a FavoriteViewHolder, so this cast holds.
        bindItem((FavoriteViewHolder) vh, position);
    }

    public void bindItem(FavoriteViewHolder holder, int position) {
        // The holder type matches the row because both come from the same ViewType code returned
        // by getItemViewType.
        holder.bind((FavoriteListItem) items.get(position));
    }

    // ── RecyclerView.Adapter 実装 ────────────────────────────────────

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public int getItemViewType(int position) {
        // Each row supplies its ViewType code, which RecyclerView hands back to onCreateViewHolder
        // as viewType.
        return ((FavoriteListItem) items.get(position)).getViewTypeCode();
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // fromCode maps the code back to the row's ViewType, which picks both the layout and the
        // holder class.
        FavoriteListItem.ViewType vt = FavoriteListItem.ViewType.fromCode(viewType);
        View v = inflater.inflate(vt.getLayoutId(), parent, false);
        // Each row holder type gets this adapter as its listener; the empty placeholder holder
        // takes none.
        switch (vt) {
            case PRODUCT_LIST_ITEM_CELL:    return new ItemViewHolder(v, this);
            case COORDINATE_LIST_ITEM_CELL: return new FavoriteItemViewHolder(v, this);
            case STAFF_LIST_ITEM_CELL:      return new StaffListViewHolder(v, this);
            case ITEM_EMPTY_CELL:           return new FavoriteEmptyViewHolder(v);
            default: throw new RuntimeException("ListTypeにViewTypeが設定されていません");
        }
    }

    // ── ページネーション ─────────────────────────────────────────────

    public Boolean getEndReached() { return endReached; }

    /**
     * Loads the page after pageCount and reports success to callback. After a removal it rebuilds
     * the list from page 1 instead.
     */
    public void loadNextPage(BooleanCallback callback) {
        // Incremented before loading, so the first call requests page 1. A failed page is taken
        // back off the count.
        pageCount++;
        // 削除があった場合は読み込み済みの全ページを取り直す
        if (reloadNeeded) { reloadAll(callback::onResult); return; }
        // The append step for each tab runs in the loader's callback, only after the fetch
        // completes.
        switch (listType) {
            case ITEM:
                loadItemPage(pageCount, (ok, products) -> appendItemPage(callback, ok, products));
                return;
            case COORDINATE:
                loadCoordinatePage(pageCount, (ok, coordinates) -> appendCoordinatePage(callback, ok, coordinates));
                return;
            case STAFF:
                loadStaffPage(pageCount, (ok, staff) -> appendStaffPage(callback, ok, staff));
                return;
            default:
        }
    }

    // ── リスト更新 ───────────────────────────────────────────────────

    public void reloadAll(LoadCallback callback) {
        // Both flags are cleared before loading. With reloadNeeded false, the nested loadNextPage
        // below takes the normal page path instead of coming back here.
        reloadNeeded = false;
        endReached = false;
        // Nothing has been loaded yet: clear the rows, fetch page 1, and add the placeholder if
        // that page came back empty.
        if (pageCount == 0) {
            items = new ArrayList();
            notifyDataSetChanged();
            loadNextPage(ok -> addEmptyIfNeeded(callback, ok));
            return;
        }
        // Otherwise pages 1 to pageCount are refetched in parallel. The current rows stay visible
        // until every page has arrived and replaced them in one step.
        switch (listType) {
            case ITEM:
                loadAllItemPages(callback);
                return;
            case COORDINATE:
                loadAllCoordinatePages(callback);
                return;
            case STAFF:
                loadAllStaffPages(callback);
                return;
            default:
        }
    }

    // ── FavoriteItemListener ─────────────────────────────────────────

    @Override public void onDetailAction(Product product) {
        // Adding to cart needs the brand registry to report ready; otherwise the host is asked to
        // handle login.
        if (BrandRegistry.getInstance().getReady() != true) {
            listener.onLoginRequired();
            return;
        }

        MainActivity activity = BrandRegistry.getInstance().getActivity();
        if (activity == null) { return; }
        String productId = product.getProductId();
        String variationId = product.getVariationId();
        // Without both ids no SKU can be matched, so the tap does nothing.
        if (productId.isEmpty() || variationId == null || variationId.isEmpty()) {
            return;
        }

        // The spinner stays up until the stock lookup fails or the cart call finishes. Each error
        // path and the cart success path hide it again.
        activity.showSpinner();
        MemberApi.getSellingInfo(productId, variationId,
                new AddToCartCallback(this, activity, variationId, productId));
    }
    @Override public void onItemClick(String id) { listener.onItemClick(id); }
    @Override public void onItemAction(String id) { listener.onItemAction(id); }
    /**
     * The row's product action maps to the listener's onProductOpened.
     */
    @Override public void onProductAction(String id) { listener.onProductOpened(id); }
    /**
     * Confirms before removing a favorited product. variationId is passed on as the sizeCode of
     * the removal.
     */
    @Override public void onMarkAction(String productId, String variationId) {
        if (productId.isEmpty() || variationId.isEmpty()) {
            return;
        }

        MainActivity activity = BrandRegistry.getInstance().getActivity();
        if (activity == null) { return; }

        // Confirming starts the removal; cancelling does nothing.
        activity.showConfirmDialog(
                "お気に入り",
                "お気に入りから消去します。よろしいですか?",
                (dialog, which) -> onRemoveProductConfirmed(productId, variationId, activity, dialog, which),
                (dialog, which) -> ignoreProductDialog(dialog, which)
        );
    }
    @Override public void onActionClick(String id) { listener.onActionClick(id); }
    /**
     * Same confirm-then-remove flow for a coordinate, keyed only by its id.
     */
    @Override public void onFavoriteClick(String coordinateId) {
        if (coordinateId.isEmpty()) {
            return;
        }

        MainActivity activity = BrandRegistry.getInstance().getActivity();
        if (activity == null) { return; }

        activity.showConfirmDialog(
                "お気に入り",
                "お気に入りから消去します。よろしいですか?",
                (dialog, which) -> onRemoveCoordinateConfirmed(coordinateId, activity, dialog, which),
                FavoriteAdapter::ignoreDialogClick
        );
    }

    /**
     * Same confirm-then-remove flow for a staff member, keyed only by its id.
     */
    @Override public void onFavoriteAction(String staffId) {
        if (staffId.isEmpty()) {
            return;
        }

        MainActivity activity = BrandRegistry.getInstance().getActivity();
        if (activity == null) { return; }

        activity.showConfirmDialog(
                "お気に入り",
                "お気に入りから消去します。よろしいですか?",
                (dialog, which) -> onRemoveStaffConfirmed(staffId, activity, dialog, which),
                FavoriteAdapter::ignoreStaffDialog
        );
    }

    // ── private: ローダー ────────────────────────────────────────────

    private void loadItemPage(Integer pageNum, ItemListCallback callback) {
        // Failure and a null list are both reported as false with an empty list, so callers of
        // this method get a non-null list.
        ShopApi.getFavProductWithInfo(pageNum, pageSize, (ok, products) -> {
            if (ok && products != null) {
                callback.onResult(true, products);
            } else {
                callback.onResult(false, new ArrayList<Product>());
            }
        });
    }

    /**
     * Results land in pages keyed by page number, so arrival order does not matter. Once all pages
     * are present, they are joined in order 1 to pageCount and replace items.
     */
    private void loadAllItemPages(LoadCallback callback) {
        Map<Integer, List<Product>> pages = new LinkedHashMap<>();
        // A one-element array lets the callbacks flip the flag, so only the first failed page
        // reports false.
        final boolean[] failed = {false};
        for (int i = 1; i <= pageCount; i++) {
            final int page = i;
            loadItemPage(page, (ok, result) -> {
                // A failed page is never stored, so the list stays as it was; the failure is
                // reported.
                if (!ok) { if (!failed[0]) { failed[0] = true; callback.onLoaded(false); } return; }
                pages.put(page, result);
                // Returns until every requested page has been stored.
                if (pageCount != pages.size()) {
                    return;
                }

                List<Product> allItems = new ArrayList<>();
                for (int pn = 1; pn <= pageCount; pn++) {
                    List<Product> pageItems = pages.get(pn);
                    if (pageItems != null) {
                        allItems.addAll(pageItems);
                    }
                }

                List<FavoriteListItem> list = new ArrayList<>();
                for (Product p : allItems) {
                    list.add(new FavoriteProductItem(p));
                }
                // An empty result shows the placeholder row rather than an empty list.
                if (list.size() == 0) {
                    list.add(new FavoriteEmptyItem(listType));
                }
                items = list;
                notifyDataSetChanged();
                callback.onLoaded(true);
            });
        }
    }

    private void loadCoordinatePage(Integer pageNum, CoordinateListCallback callback) {
        List<String> favIds = FavoriteCoordinates.getInstance().getIds();
        // Example: pageSize 10 with 23 stored ids. Page 1 takes ids 0–9. Page 3 takes 20–22 and
        // sets endReached, because only 3 remain.
        // Removals can leave fewer ids than earlier pages covered; such a page gets an empty slice.
        int start = Math.min((pageNum - 1) * pageSize, favIds.size());
        // Because of the <= test, a slice that exactly reaches the end also ends the list: with 20
        // ids and pageSize 10, page 2 is marked as the last.
        if (favIds.size() - start <= pageSize) {
            endReached = true;
        }
        int end = Math.min(start + pageSize, favIds.size());
        final List<String> fids = favIds.subList(start, end);
        // Only the ids in this slice are fetched. findCoordinatesByNames then puts the response in
        // the slice's order.
        CoordinateStaffApi.fetchCoordinatesByIds(fids, (success, snapPage) -> {
            findCoordinatesByNames(
                    callback,
                    fids,
                    success,
                    snapPage
            );
        });
    }

    /**
     * Same parallel refetch as loadAllItemPages, with the per-page bookkeeping in
     * collectCoordinatePage.
     */
    private void loadAllCoordinatePages(LoadCallback callback) {
        final Map<Integer, List<Snap>> pages = new LinkedHashMap<>();
        final boolean[] failed = {false};
        // endReached, which reloadAll cleared, becomes true here when the slice for pageCount
        // reaches the end of the stored ids.
        for (int i = 1; i <= pageCount; i++) {
            final int pn = i;
            loadCoordinatePage(pn, (resultOk, result) ->
                    collectCoordinatePage(pages, pn, callback, resultOk, result, failed));
        }
    }

    private void loadStaffPage(Integer pageNum, StaffListCallback callback) {
        // Same id slicing as loadCoordinatePage, over the stored staff ids.
        List<String> favIds = FavoriteStaff.getInstance().getIds();
        // Removals can leave fewer ids than earlier pages covered; such a page gets an empty slice.
        int start = Math.min((pageNum - 1) * pageSize, favIds.size());
        if (favIds.size() - start <= pageSize) {
            endReached = true;
        }
        int end = Math.min(start + pageSize, favIds.size());
        final List<String> fids = favIds.subList(start, end);
        // The response is put back into the slice's order by findStaffByNames.
        CoordinateStaffApi.fetchStaffListByIds(fids, (success, resultPage) -> {
            findStaffByNames(callback, fids, success, resultPage);
        });
    }

    /**
     * Staff counterpart of loadAllCoordinatePages; pages are collected in onStaffPageLoaded.
     */
    private void loadAllStaffPages(LoadCallback callback) {
        Map<Integer, List<Member>> pages = new LinkedHashMap<>();
        final boolean[] failed = {false};
        for (int i = 1; i <= pageCount; i++) {
            final int pn = i;
            loadStaffPage(pn, (resultOk, result) -> onStaffPageLoaded(pages, pn, callback, resultOk, result, failed));
        }
    }

    // ── private: レスポンス処理 ──────────────────────────────────────

    private static void findCoordinatesByNames(
            CoordinateListCallback callback,
            List<String> fids,
            Boolean success,
            SnapPage snapPage
    ) {
        List<Snap> list = new ArrayList<>();
        if (success && snapPage != null) {
            List<Snap> snaps = snapPage.getSnaps();
            // Walks the requested ids in order and takes the first snap with each id. Rows
            // therefore follow the stored favorite order, ids missing from the response are
            // dropped, and snaps with empty ids are ignored. Example: ids [a, b, c] with a
            // response of [c, a] give [a, c].
            for (String fid : fids) {
                for (Snap s : snaps) {
                    String id = s.getId();
                    if (id.isEmpty()) continue;
                    if (fid.equals(id)) {
                        list.add(s);
                        break;
                    }
                }
            }
            callback.onResult(true, list);
        } else {
            // On failure the caller still receives an empty list. An empty id slice succeeds with
            // no page, and gives an empty list.
            callback.onResult(success, list);
        }
    }

    private static void findStaffByNames(
            StaffListCallback callback,
            List<String> fids,
            Boolean success,
            MemberPage coordinatesPage
    ) {
        List<Member> list = new ArrayList<>();
        if (success && coordinatesPage != null) {
            // Same matching as findCoordinatesByNames, against member ids.
            List<Member> members = coordinatesPage.getMembers();
            for (String fid : fids) {
                for (Member m : members) {
                    String id = m.getId();
                    if (id.isEmpty()) continue;
                    if (fid.equals(id)) {
                        list.add(m);
                        break;
                    }
                }
            }
            callback.onResult(true, list);
        } else {
            callback.onResult(success, list);
        }
    }

    private void appendItemPage(BooleanCallback callback, Boolean ok, List result) {
        // Undoing the increment from loadNextPage means the next call asks for the same page
        // number again.
        if (!ok) { pageCount--; callback.onResult(false); return; }
        @SuppressWarnings("unchecked")
        List<Product> products = result;
        // With 96 per page, a page of 40 ends the list. A full page leaves it open, and the next
        // request, if it comes back with fewer, closes it.
        if (products.size() < pageSize) {
            endReached = true;
        }
        // The current rows are copied into a new list, the page is appended, and the result
        // replaces items.
        List nowItems = new ArrayList(items);
        for (Product p : products) {
            nowItems.add(new FavoriteProductItem(p));
        }
        items = nowItems;
        notifyDataSetChanged();
        callback.onResult(true);
    }

    private void appendCoordinatePage(BooleanCallback callback, Boolean ok, List result) {
        // endReached was already set from the id count when the slice was taken. A failure clears
        // it again so the page can be requested once more.
        if (!ok) { pageCount--; endReached = false; callback.onResult(false); return; }
        @SuppressWarnings("unchecked")
        List<Snap> list = result;
        List nowItems = new ArrayList(items);
        for (Snap  coordinate : list) {
            nowItems.add(new CoordinateListItem(coordinate));
        }
        items = nowItems;
        notifyDataSetChanged();
        callback.onResult(true);
    }

    private void appendStaffPage(BooleanCallback callback, Boolean ok, List result) {
        // Same as appendCoordinatePage, with StaffListItem rows.
        if (!ok) { pageCount--; endReached = false; callback.onResult(false); return; }
        @SuppressWarnings("unchecked")
        List<Member> list = result;
        List nowItems = new ArrayList(items);
        for (Member i : list) {
            nowItems.add(new StaffListItem(i));
        }
        items = nowItems;
        notifyDataSetChanged();
        callback.onResult(true);
    }

    // ── private: ヘルパー ────────────────────────────────────────────

    private void onRemoveCoordinateConfirmed(
            String coordinateId,
            MainActivity activity,
            DialogInterface dialog,
            int which
    ) {
        // Passes false for this coordinate id; the outcome arrives in onCoordinateRemoved.
        FavoriteCoordinates.getInstance().setFavorite(
                coordinateId,
                false,
                success -> onCoordinateRemoved(coordinateId, activity, success)
        );
    }

    private void onRemoveStaffConfirmed(
            String staffId,
            MainActivity activity,
            DialogInterface dialog,
            int which
    ) {
        // Passes false for this staff id; the outcome arrives in onStaffRemoved.
        FavoriteStaff.getInstance().setFavorite(
                staffId,
                false,
                success -> onStaffRemoved(staffId, activity, success)
        );
    }

    private void onRemoveProductConfirmed(
            String productId,
            String sizeCode,
            MainActivity activity,
            DialogInterface dialog,
            int which
    ) {
        // Set before the request is made, so it stays set whether the removal then succeeds or
        // fails.
        reloadNeeded = true;
        listener.removeProduct(
                productId,
                sizeCode,
                () -> removeProductItem(productId, sizeCode),
                () -> showRemoveFailure(activity)
        );
    }

    private void onCoordinateRemoved(String coordinateId, MainActivity activity, Boolean success) {
        if (!success) {
            activity.showAlert("お気に入り", "お気に入りの削除に失敗しました。");
            return;
        }
        // The row is dropped at once, and reloadNeeded makes the next page load rebuild the list
        // from page 1.
        reloadNeeded = true;
        List<FavoriteListItem> nowItems = new ArrayList<>();
        // Only coordinate rows are carried over. A placeholder row is dropped here and added back
        // below only if nothing remains.
        for (FavoriteListItem i : (List<FavoriteListItem>) items) {
            if (!(i instanceof CoordinateListItem)) continue;
            CoordinateListItem coordinateItem = (CoordinateListItem) i;
            if (!coordinateItem.getCoordinate().getId().equals(coordinateId)) {
                nowItems.add(i);
            }
        }
        if (nowItems.size() == 0) {
            nowItems.add(new FavoriteEmptyItem(listType));
        }
        items = nowItems;
        notifyDataSetChanged();
    }

    private void onStaffRemoved(String staffId, MainActivity activity, Boolean success) {
        if (!success) {
            activity.showAlert("お気に入り", "お気に入りの削除に失敗しました。");
            return;
        }
        // Same local drop and reload flag as onCoordinateRemoved, for staff rows.
        reloadNeeded = true;
        List<FavoriteListItem> nowItems = new ArrayList<>();
        // Only staff rows are carried over; the placeholder returns below only if no staff row is
        // left.
        for (FavoriteListItem i : (List<FavoriteListItem>) items) {
            if (!(i instanceof StaffListItem)) continue;
            StaffListItem staffItem = (StaffListItem) i;
            if (!staffItem.getItem().getId().equals(staffId)) {
                nowItems.add(i);
            }
        }
        if (nowItems.size() == 0) {
            nowItems.add(new FavoriteEmptyItem(listType));
        }
        items = nowItems;
        notifyDataSetChanged();
    }

    /**
     * Keeps every product row except one whose product id and variation id both match, so another
     * variation of the same product stays in the list.
     */
    private void removeProductItem(String productId, String sizeCode) {
        List<FavoriteListItem> filtered = new ArrayList<>();
        for (FavoriteListItem item : (List<FavoriteListItem>) items) {
            // Rows without a variation id are kept, since they cannot match the removed one.
            if (!(item instanceof FavoriteProductItem)) continue;
            FavoriteProductItem productItem = (FavoriteProductItem) item;
            Product p = productItem.getProduct();
            String code = p.getVariationId();
            if (code == null) { filtered.add(item); continue; }
            if (!p.getProductId().equals(productId) || !code.equals(sizeCode)) {
                filtered.add(item);
            }
        }
        if (filtered.size() == 0) {
            filtered.add(new FavoriteEmptyItem(listType));
        }
        items = filtered;
        notifyDataSetChanged();
    }

    private static void showRemoveFailure(MainActivity activity) {
        activity.showAlert("お気に入り", "お気に入りの削除に失敗しました。");
    }

    /**
     * No-op handlers used for the cancel choice of the confirm dialogs.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {}

    private static void ignoreProductDialog(DialogInterface dialog, int which) {}

    private static void ignoreStaffDialog(DialogInterface dialog, int which) {}

    /**
     * Collects one page of a staff reload. Once pages holds pageCount entries, they are joined in
     * page order and replace items, with the placeholder if none came back. A failure reports
     * false once, through the failed flag shared by the reload.
     */
    private void onStaffPageLoaded(
            Map<Integer, List<Member>> pages,
            int pn,
            LoadCallback callback,
            Boolean resultOk,
            List result,
            boolean[] failed
    ) {
        if (!resultOk) { if (!failed[0]) { failed[0] = true; callback.onLoaded(false); } return; }
        pages.put(pn, result);
        if (pageCount != pages.size()) {
            return;
        }

        List<Member> allItems = new ArrayList<>();
        for (int page = 1; page <= pageCount; page++) {
            List<Member> pageItems = pages.get(page);
            if (pageItems != null) {
                allItems.addAll(pageItems);
            }
        }

        List<FavoriteListItem> list = new ArrayList<>();
        for (Member staff : allItems) {
            list.add(new StaffListItem(staff));
        }
        if (list.size() == 0) {
            list.add(new FavoriteEmptyItem(listType));
        }
        items = list;
        notifyDataSetChanged();
        callback.onLoaded(true);
    }

    /**
     * Coordinate counterpart of onStaffPageLoaded, with the same once-only failure report and
     * page-order join.
     */
    private void collectCoordinatePage(
            Map<Integer, List<Snap>> pages,
            int pn,
            LoadCallback callback,
            Boolean resultOk,
            List result,
            boolean[] failed
    ) {
        // As above: a failed page leaves the list untouched and is reported once.
        if (!resultOk) { if (!failed[0]) { failed[0] = true; callback.onLoaded(false); } return; }
        pages.put(pn, result);
        if (pageCount != pages.size()) {
            return;
        }

        // Joining by page number keeps the stored favorite order even when later pages answered
        // first.
        List<Snap> allItems = new ArrayList<>();
        for (int page = 1; page <= pageCount; page++) {
            List<Snap> pageItems = pages.get(page);
            if (pageItems != null) {
                allItems.addAll(pageItems);
            }
        }

        List<FavoriteListItem> list = new ArrayList<>();
        for (Snap coordinate : allItems) {
            list.add(new CoordinateListItem(coordinate));
        }
        if (list.size() == 0) {
            list.add(new FavoriteEmptyItem(listType));
        }
        items = list;
        notifyDataSetChanged();
        callback.onLoaded(true);
    }

    /**
     * Runs after page 1 of a fresh load. items was just cleared, so an empty or failed page leaves
     * it empty and the placeholder is added in place. ok is passed through unchanged.
     */
    private void addEmptyIfNeeded(LoadCallback callback, Boolean ok) {
        if (items.size() == 0) {
            items.add(new FavoriteEmptyItem(listType));
            notifyDataSetChanged();
        }
        callback.onLoaded(ok);
    }

    /**
     * Handles the selling-info response for one variation. It finds the SKU with that variation
     * id, refuses it when the stock is 0, and otherwise adds one unit to the cart. Every error
     * hides the spinner and shows an alert.
     */
    private static class AddToCartCallback
    implements MemberApi.ApiCallback {
        private final FavoriteAdapter adapter;
        private final MainActivity activity;
        private final String variationId;
        private final String productId;

        AddToCartCallback(FavoriteAdapter adapter, MainActivity activity, String variationId, String productId) {
            this.adapter = adapter;
            this.activity = activity;
            this.variationId = variationId;
            this.productId = productId;
        }

        @Override
        public void onSuccess(String body) {
            try {
                // A parse error, or any other exception in this block, ends in the same
                // stock-lookup alert through the catch below.
                SkuStatusResult status = SkuStatusResult.parseXml(body);
                List<SkuItem> skus = status.getSkus();
                if (skus == null) {
                    this.showError("在庫状況の取得に失敗しました。");
                    return;
                }

                for (SkuItem sku : skus) {
                    String skuVariationId = sku.getVariationId();
                    // Only a SKU whose variation id equals the requested one counts; null and
                    // empty ids are skipped.
                    if (skuVariationId != null && !skuVariationId.isEmpty() && skuVariationId.equals(this.variationId)) {
                        String slpId = sku.getSlpId();
                        if (slpId != null && !slpId.isEmpty()) {
                            // A matched SKU with a stock count of 0 is reported as sold out and is
                            // not added.
                            if (sku.getStockCount() == 0) {
                                this.showError("選択された商品は現在SOLDOUTのためカートに入れることが出来ません。");
                                return;
                            }

                            this.addToCart(slpId);
                            return;
                        }
                    }
                }
                // No matching SKU, or a matching SKU without an slp id, is reported the same way
                // as a failed stock lookup.
                this.showError("在庫状況の取得に失敗しました。");
            } catch (Exception e) {
                this.showError("在庫状況の取得に失敗しました。");
            }

        }

        @Override
        public void onError(String code, String message) {
            this.showError("在庫状況の取得に失敗しました。");
        }

        private void addToCart(String slpId) {
            // Quantity is fixed at 1; the outcome goes to AddToCartResultListener.
            CartApi.addToCart(new CartApi.CartItem(slpId, 1), new AddToCartResultListener(this));
        }

        /**
         * Hides the spinner shown in onDetailAction before the alert, so no error path leaves it
         * up.
         */
        private void showError(String message) {
            this.activity.hideSpinner();
            this.activity.showAlert("Stylebox", message);
        }

        /**
         * Receives the cart result for one AddToCartCallback and reads its activity, ids and
         * adapter.
         */
        private class AddToCartResultListener
        implements CartApi.CartCallback {
            private final AddToCartCallback callback;

            AddToCartResultListener(AddToCartCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onSuccess() {
                // Hides the spinner first. The add-to-cart event is logged only when the
                // application is a RunwayChannelApp, and the host is told in every case.
                this.callback.activity.hideSpinner();
                AddToCartCallback cartCallback = this.callback;
                Application applicationContext = cartCallback.activity.getApplication();
                if (applicationContext instanceof RunwayChannelApp) {
                    ((RunwayChannelApp)applicationContext).logAppsFlyerEvent("af_add_to_cart", new HashMap<String,Object>() {
                        {
                            // The event carries the product id, the variation id and a quantity of
                            // 1, matching the single unit added.
                            this.put("af_content_type", callback.productId);
                            this.put("af_content_id", callback.variationId);
                            this.put("af_quantity", 1);
                        }
                    });
                }

                FavoriteAdapter.listenerOf(this.callback.adapter).onAddedToCart();
            }

            @Override
            public void onError(String errorMessage) {
                // A null or empty server message falls back to a fixed text.
                String message = errorMessage == null || errorMessage.isEmpty() ? "商品をカートに追加できませんでした。" : errorMessage;
                showErrorFrom(this.callback, message);
            }
        }

        private static void showErrorFrom(AddToCartCallback callback, String message) {
            callback.showError(message);
        }
    }

    /**
     * Package-level accessor for the adapter's listener, used by the cart result listener.
     */
    static FavoriteListener listenerOf(FavoriteAdapter adapter) {
        return adapter.listener;
    }

    // ── コールバックインターフェース ─────────────────────────────────

    interface LoadCallback { void onLoaded(Boolean ok); }

    interface BooleanCallback { void onResult(Boolean ok); }

    /**
     * Page results travel as raw lists; the append and collect methods cast them to their tab's
     * element type.
     */
    interface ItemListCallback { void onResult(Boolean ok, List items); }

    interface CoordinateListCallback { void onResult(Boolean ok, List items); }

    interface StaffListCallback { void onResult(Boolean ok, List items); }
}
