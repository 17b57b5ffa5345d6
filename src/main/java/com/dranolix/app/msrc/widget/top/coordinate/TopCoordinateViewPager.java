/*
 * Splits snaps or members into pages of four and shows them in a looping ViewPager, each page as a
 * two-column RecyclerView grid. setCoordinatePages and setStaffPages build CoordinatePage or
 * StaffPage items and hand them to a LoopPagerAdapter subclass. They also set coordinateMode, so
 * onMeasure knows which remembered height to use. The page items create their grid views on
 * demand, drop them in onRecycle, and identify themselves by page position for isSameItem and
 * copy. onMeasure sizes the pager to its tallest child and keeps a separate, only-growing height
 * for each mode.
 */
package com.dranolix.app.msrc.widget.top.coordinate;

import app.common.PointItem;
import app.common.LoopPagerAdapter;
import app.common.LoopViewPager;
import config.R;
import app.list.ArticleListAdapter;
import app.list.NumberedArticleAdapter;
import app.snap.Member;
import app.snap.Snap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TopCoordinateViewPager extends LoopViewPager {
    public interface CoordinateListener {
        void onCoordinateSelected(Snap snap);
    }

    /**
     * Adds nothing to LoopPagerAdapter; it only exposes the constructor within the package.
     */
    public static class CoordinatePagerAdapter extends LoopPagerAdapter {
        CoordinatePagerAdapter(List<PointItem> items, int defaultSide, int slideCount) {
            super(items, defaultSide, slideCount);
        }
    }

    /**
     * One page of up to four snaps; the snap list and listener are shared with copies, while the
     * view fields belong to this instance alone.
     */
    public static class CoordinatePage extends PointItem {
        private final int position;
        private final List<Snap> snaps;
        private final CoordinateListener listener;
        private RecyclerView recyclerView;
        private ArticleListAdapter gridAdapter;

        CoordinatePage(int position, List<Snap> snaps, CoordinateListener listener) {
            this.position = position;
            this.snaps = snaps;
            this.listener = listener;
        }

        @Override
        protected void onBind() {
        }

        @Override
        protected View createView(Context context) {
            View view = View.inflate(context, R.layout.list_top2, null);
            recyclerView = view.findViewById(R.id.top_list);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);
            // A tap on a snap cell goes straight to the CoordinateListener through the method
            // reference.
            gridAdapter = new ArticleListAdapter(context, snaps, listener::onCoordinateSelected);
            recyclerView.setAdapter(gridAdapter);
            return view;
        }

        @Override
        protected boolean isSameItem(PointItem other) {
            // Pages compare by position only, so two pages built from different snap lists count
            // as the same item if their positions match; other must be a CoordinatePage or the
            // cast throws.
            return this.isSamePosition((CoordinatePage) other);
        }

        @Override
        protected void onRecycle() {
            // Clears the view references so a recycled page holds no views; createView sets them
            // again when the page is shown.
            recyclerView = null;
            gridAdapter = null;
        }

        @Override
        protected CoordinatePage copy() {
            // The copy shares the snap list and listener but has no view until createView builds
            // one.
            return new CoordinatePage(position, snaps, listener);
        }

        protected boolean isSamePosition(CoordinatePage page) {
            return this.position == page.position;
        }
    }

    public interface StaffItemListener {
        void onStaffSelected(Member member);
    }
    public static class StaffPagerAdapter extends LoopPagerAdapter {
        StaffPagerAdapter(List<PointItem> items, int defaultSide, int slideCount) {
            super(items, defaultSide, slideCount);
        }
    }
    public static class StaffPage extends PointItem {
        private final int position;
        private final List<Member> members;
        private final Boolean online;
        private final StaffItemListener listener;
        protected RecyclerView recyclerView;
        private NumberedArticleAdapter gridAdapter;

        StaffPage(int position, List<Member> members, Boolean online, StaffItemListener listener) {
            this.position = position;
            this.members = members;
            this.online = online;
            this.listener = listener;
        }

        @Override
        protected void onBind() {
        }

        @Override
        protected View createView(Context context) {
            View view = View.inflate(context, R.layout.list_top2, null);
            recyclerView = view.findViewById(R.id.top_list);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);
            // The page position is also passed to NumberedArticleAdapter, along with the online
            // flag.
            gridAdapter = new NumberedArticleAdapter(context, position, members, online, listener::onStaffSelected);
            recyclerView.setAdapter(gridAdapter);
            return view;
        }

        @Override
        protected boolean isSameItem(PointItem other) {
            // Uses the same position-only identity as CoordinatePage; other must be a StaffPage.
            return this.isSamePosition((StaffPage) other);
        }

        @Override
        protected void onRecycle() {
            recyclerView = null;
            gridAdapter = null;
        }

        @Override
        protected StaffPage copy() {
            return new StaffPage(position, members, online, listener);
        }

        protected boolean isSamePosition(StaffPage page) {
            return this.position == page.position;
        }

    }

    private boolean coordinateMode = true;
    private int coordinateHeight = 0;
    private int staffHeight = 0;

    public TopCoordinateViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCoordinatePages(List<Snap> snaps, CoordinateListener listener) {
        // An empty list clears the adapter but leaves coordinateMode unchanged.
        if (snaps.isEmpty()) {
            setLoopingAdapter(null);
            return;
        }
        coordinateMode = true;
        // Four items per page in a two-column grid. For example, 10 non-null snaps give pages of
        // 4, 4 and 2 at positions 0, 1 and 2; null entries are skipped and not counted.
        int listSize = 4;
        List<PointItem> pages = new ArrayList<>();
        List<Snap> pagedSnaps = new ArrayList<>();
        for (Snap snap : snaps) {
            if (snap == null) {
                continue;
            }
            pagedSnaps.add(snap);
            if (pagedSnaps.size() < listSize) {
                continue;
            }
            pages.add(new CoordinatePage(pages.size(), new ArrayList<>(pagedSnaps), listener));
            pagedSnaps.clear();
        }
        if (!pagedSnaps.isEmpty()) {
            pages.add(new CoordinatePage(pages.size(), new ArrayList<>(pagedSnaps), listener));
        }
        CoordinatePagerAdapter adapter = new CoordinatePagerAdapter(pages, 0, 1);
        // Keeps one page on each side of the current one alive.
        setOffscreenPageLimit(1);
        setLoopingAdapter(adapter);
    }

    public void setStaffPages(List<Member> members, Boolean online, StaffItemListener listener) {
        // Handles the empty case as the snap version does: the adapter is cleared and the mode
        // flag is kept.
        if (members.isEmpty()) {
            setLoopingAdapter(null);
            return;
        }
        coordinateMode = false;
        int listSize = 4;
        List<PointItem> pages = new ArrayList<>();
        List<Member> pagedMembers = new ArrayList<>();
        for (Member member : members) {
            if (member == null) {
                continue;
            }
            pagedMembers.add(member);
            if (pagedMembers.size() < listSize) {
                continue;
            }
            pages.add(new StaffPage(pages.size(), new ArrayList<>(pagedMembers), online, listener));
            pagedMembers.clear();
        }
        if (!pagedMembers.isEmpty()) {
            pages.add(new StaffPage(pages.size(), new ArrayList<>(pagedMembers), online, listener));
        }
        StaffPagerAdapter adapter = new StaffPagerAdapter(pages, 0, 1);
        setOffscreenPageLimit(1);
        setLoopingAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //ページごとのレイアウトの高さを合わせる
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = this.getChildAt(i);
            // Children are measured with an unspecified height so each reports its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int ch = child.getMeasuredHeight();
            if (ch > height) {
                height = ch;
            }
        }
        // With no children, or only zero-height ones, the parent's spec passes through unchanged.
        if (height != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        // The stored spec for each mode only increases: a larger spec replaces it, and a smaller
        // one is replaced by it. So after a 900 px exact spec, a 600 px page still measures 900 px
        // in that mode.
        if (coordinateMode) {
            if (coordinateHeight < heightMeasureSpec) {
                coordinateHeight = heightMeasureSpec;
            } else {
                heightMeasureSpec = coordinateHeight;
            }
        } else {
            if (staffHeight < heightMeasureSpec) {
                staffHeight = heightMeasureSpec;
            } else {
                heightMeasureSpec = staffHeight;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
