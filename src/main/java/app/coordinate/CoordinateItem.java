/*
 * Loads and caches three lists for a set of brands: coordinate snaps, a staff ranking and a staff
 * list, and keeps the selected tab so a rebound row can restore it. Each request method answers
 * from its cached list when there is one. Otherwise it builds a search condition from the items
 * list and calls CoordinateStaffApi, and the matching load method stores the result and reports
 * success. A failed fetch leaves the list null, so the next request fetches again.
 */
package app.coordinate;

import app.api.CoordinateStaffApi;
import app.search.SearchCondition;
import app.search.SortOrder;
import app.snap.Member;
import app.snap.MemberPage;
import app.snap.Snap;
import app.snap.SnapPage;

import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * コーディネート・スタッフ一覧のデータを読み込んで保持する項目.
 */
public class CoordinateItem extends TopItem {
    /**
     * Receives true when the requested list is available, cached or just loaded, and false when
     * the fetch failed or returned no page.
     */
    interface ResultCallback {
        void onResult(Boolean result);
    }

    private final List items;
    private final Listener listener;

    private CoordinateTopHeaderTabLayout.Tab tab;
    private Boolean single;

    /**
     * Each stays null until its first successful load and is never cleared here.
     */
    private List coordinateList = null;
    private List staffRankingList = null;
    private List staffList = null;

    CoordinateItem(List items, CoordinateTopHeaderTabLayout.Tab tab, Listener listener) {
        this.items = items;
        this.listener = listener;
        this.tab = tab;

        // Fixed at construction: three brands give false, while a null or one-element list gives
        // true.
        this.single = items == null || items.size() <= 1;
    }

    @Override
    ViewType getViewType() {
        return ViewType.COORDINATE;
    }

    public void requestCoordinates(ResultCallback callback) {
        if (coordinateList != null) {
            callback.onResult(true);
            return;
        }
        SortOrder sortOrder = new SortOrder();
        SearchCondition searchCondition = new SearchCondition();
        searchCondition.addBrands(items);
        // Asks for page 1 with 8 entries, whereas both staff requests ask for page 0 with 50
        // entries and keep only the first 8.
        CoordinateStaffApi.fetchCoordinatePage(1, 8, sortOrder, searchCondition, (b, page) -> {
            loadCoordinates(callback, b, page);
        });
    }

    public void requestStaff(ResultCallback callback) {
        if (staffList != null) {
            callback.onResult(true);
            return;
        }
        SortOrder sortOrder = new SortOrder();
        SearchCondition searchCondition = new SearchCondition();
        searchCondition.addBrands(items);
        CoordinateStaffApi.fetchStaffListPage(0, 50, sortOrder, searchCondition, (b, page) -> {
            loadStaff(callback, b, page);
        });
    }

    public void requestStaffRanking(ResultCallback callback) {
        if (staffRankingList != null) {
            callback.onResult(true);
            return;
        }
        SearchCondition searchCondition = new SearchCondition();
        searchCondition.addBrands(items);
        // Unlike the other two requests, no SortOrder is passed.
        CoordinateStaffApi.fetchStaffRanking(0, 50, searchCondition, (b, page) -> {
            loadStaffRanking(callback, b, page);
        });
    }

    private void loadCoordinates(ResultCallback callback, Boolean b, SnapPage page) {
        // A false flag or a null page reports failure and leaves coordinateList null.
        if (!b || page == null) {
            callback.onResult(false);
            return;
        }
        List list = page.getSnaps();
        // The page's snaps are stored as returned, without the 8-entry cap applied to members.
        coordinateList = list;
        callback.onResult(true);
    }

    private void loadStaff(ResultCallback callback, Boolean b, MemberPage page) {
        if (!b || page == null) {
            callback.onResult(false);
            return;
        }
        // Copies members until 8 are held; the size check runs after each add, so 50 members give
        // 8 and 5 members give all 5.
        List<Member> list = new ArrayList<>();
        for (Member member : (List<Member>) page.getMembers()) {
            list.add(member);
            if (list.size() >= 8) {
                break;
            }
        }
        staffList = list;
        callback.onResult(true);
    }

    private void loadStaffRanking(ResultCallback callback, Boolean b, MemberPage page) {
        if (!b || page == null) {
            callback.onResult(false);
            return;
        }
        List<Member> list = new ArrayList<>();
        for (Member member : (List<Member>) page.getMembers()) {
            list.add(member);
            if (list.size() >= 8) {
                break;
            }
        }
        staffRankingList = list;
        callback.onResult(true);
    }

    public List getCoordinateList() {
        return coordinateList;
    }

    public Listener getListener() {
        return listener;
    }

    public List getStaffList() {
        return staffList;
    }

    public List getStaffRankingList() {
        return staffRankingList;
    }

    public CoordinateTopHeaderTabLayout.Tab getTab() {
        return tab;
    }

    public Boolean isSingle() {
        return single;
    }

    public void setTab(CoordinateTopHeaderTabLayout.Tab tab) {
        this.tab = tab;
    }

    /**
     * Receives the row's clicks; ranking and staff-list members both arrive through onStaffClick.
     */
    public interface Listener {
        void onCoordinateClick(Snap snap);
        void onStaffClick(Member member);
    }
}
