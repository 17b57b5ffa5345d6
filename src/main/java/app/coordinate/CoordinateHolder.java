/*
 * Binds a CoordinateItem to a row that holds a tab bar, a paging view and previous/next arrows.
 * Selecting a tab records it on the item, restyles the arrows, fills the pager with empty pages
 * and asks the item for that tab's list. The load callback then replaces the empty pages with the
 * loaded ones. Clicks on any snap or member go to the item's Listener. The bound item lives in a
 * field, so each callback reads whichever item is bound when it runs.
 */
package app.coordinate;

import android.view.View;
import android.widget.ImageView;

import app.config.IdRes;
import app.config.ResourceIds;
import app.config.StringIds;
import app.snap.Member;
import app.snap.Snap;

import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;
import com.dranolix.app.msrc.widget.top.coordinate.TopCoordinateTabLayout;
import com.dranolix.app.msrc.widget.top.coordinate.TopCoordinateViewPager;

import java.util.ArrayList;

public class CoordinateHolder extends BaseHolder {

  /**
   * Null until bind receives a CoordinateItem while the view has a context, and set back to null
   * when bind gets anything else.
   */
  private CoordinateItem item = null;
  private final TopCoordinateTabLayout tabLayout;
  private final TopCoordinateViewPager viewPager;
  private final ImageView prevButton;
  private final ImageView nextButton;

  CoordinateHolder(View view) {
    super(view);
    this.tabLayout = view.findViewById(ResourceIds.coordinateTabLayout);
    this.tabLayout.setListener(this::onTabSelected);
    this.viewPager = view.findViewById(ResourceIds.coordinateViewPager);
    this.prevButton = view.findViewById(ResourceIds.coordinatePrevButton);
    this.prevButton.setOnClickListener(this::onPrevClick);
    this.nextButton = view.findViewById(ResourceIds.coordinateNextButton);
    this.nextButton.setOnClickListener(this::onNextClick);
  }

  /**
   * Steps the pager back one page with smooth scrolling; the next button steps forward the same
   * way.
   */
  private void onPrevClick(View view) {
    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
  }

  private void onNextClick(View view) {
    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
  }

  /**
   * Passed with the empty pages set when a tab is selected, while the ...ItemSelected variant is
   * passed with the loaded pages; both forward to the same listener method.
   */
  private void onCoordinateSelected(Snap snap) {
    item.getListener().onCoordinateClick(snap);
  }

  private void onCoordinateItemSelected(Snap snap) {
    item.getListener().onCoordinateClick(snap);
  }

  /**
   * A failed load leaves the empty pages that were set when the tab was selected. A load for an
   * item that is no longer bound finds the bound item's list still null, and is skipped.
   */
  private void onCoordinatesLoaded(Boolean isLoaded) {
    if (isLoaded && item != null && item.getCoordinateList() != null) {
      viewPager.setCoordinatePages(item.getCoordinateList(), this::onCoordinateItemSelected);
    }
  }

  /**
   * Same guard as onCoordinatesLoaded, applied to the staff list.
   */
  private void onStaffLoaded(Boolean isLoaded) {
    if (isLoaded && item != null && item.getStaffList() != null) {
      viewPager.setStaffPages(item.getStaffList(), false, this::onStaffItemSelected);
    }
  }

  private void onStaffSelected(Member member) {
    item.getListener().onStaffClick(member);
  }

  private void onStaffItemSelected(Member member) {
    item.getListener().onStaffClick(member);
  }

  /**
   * Ranking clicks are reported through onStaffClick, the same call that staff-list clicks use.
   */
  private void onRankingSelected(Member member) {
    item.getListener().onStaffClick(member);
  }

  private void onRankingItemSelected(Member member) {
    item.getListener().onStaffClick(member);
  }

  private void onRankingLoaded(Boolean isLoaded) {
    if (isLoaded && item != null && item.getStaffRankingList() != null) {
      // Passes true here where the staff-list tab passes false, so the two staff tabs differ only
      // in this flag, the list used and the click handler.
      viewPager.setStaffPages(item.getStaffRankingList(), true, this::onRankingItemSelected);
    }
  }

  /**
   * The pager is cleared before the request so the previous tab's pages are not left showing
   * during the load; a cached list makes the request answer at once.
   */
  private void loadCoordinateTab() {
    viewPager.setCoordinatePages(new ArrayList<>(), this::onCoordinateSelected);
    item.requestCoordinates(this::onCoordinatesLoaded);
  }

  private void loadStaffTab() {
    viewPager.setStaffPages(new ArrayList<>(), false, this::onStaffSelected);
    item.requestStaff(this::onStaffLoaded);
  }

  private void loadRankingTab() {
    viewPager.setStaffPages(new ArrayList<>(), true, this::onRankingSelected);
    item.requestStaffRanking(this::onRankingLoaded);
  }

  private void onTabSelected(CoordinateTopHeaderTabLayout.Tab tab) {

    // Stored first so that a later bind restores this tab through getTab.
    item.setTab(tab);

    updateArrows(tab);
    // A tab outside these three cases only updates the stored tab and the arrows.
    switch (tab) {
      case COORDINATE:
        loadCoordinateTab();
        break;
      case STAFF_RANKING:
        loadRankingTab();
        break;
      case STAFF_LIST:
        loadStaffTab();
        break;
    }
  }

  private void updateArrows(CoordinateTopHeaderTabLayout.Tab tab) {
    // The coordinate tab has its own arrow images and background; the ranking and staff tabs share
    // the other set.
    if (tab == CoordinateTopHeaderTabLayout.Tab.COORDINATE) {
      prevButton.setImageResource(IdRes.coordinatePrevArrow);
      prevButton.setBackgroundResource(StringIds.coordinateArrowBackground);
      nextButton.setImageResource(IdRes.coordinateNextArrow);
      nextButton.setBackgroundResource(StringIds.coordinateArrowBackground);
    } else {
      prevButton.setImageResource(IdRes.prevArrow);
      prevButton.setBackgroundResource(StringIds.arrowBackground);
      nextButton.setImageResource(IdRes.nextArrow);
      nextButton.setBackgroundResource(StringIds.arrowBackground);
    }
  }

  @Override
  public void bind(TopItem topItem) {
    // With nothing bound, the load callbacks skip their page update.
    if (this.itemView.getContext() == null) {
      this.item = null;
      return;
    }
    if (!(topItem instanceof CoordinateItem)) {
      this.item = null;
      return;
    }
    this.item = (CoordinateItem) topItem;

    final CoordinateTopHeaderTabLayout.Tab tab = item.getTab();

    // Restores the tab last stored on the item.
    tabLayout.selectTab(tab);
    // The tab bar is shown only when the item has at most one entry in its list, or no list;
    // otherwise it is hidden.
    tabLayout.setVisibility(item.isSingle() ? View.VISIBLE : View.GONE);
  }
}
