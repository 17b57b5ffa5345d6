/*
 * Lists a point card's coupons that the caller hands over; it fetches none itself. newInstance
 * copies the list into the argument bundle with the card number, and onCreateView reads both back,
 * sets the header and back icon and inflates the recycler. onResume wires the back button and
 * schedules setupList to bind the adapter half a second later, and onPause unhooks the button. A
 * tapped coupon is passed up to the listener together with the card number.
 */
package app.mypage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import mypage.MyPageCouponAdapter;
import app.customer.PointCouponParser;
import app.fragment2.BaseApiFragment;
import app.fragment2.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CouponListFragment extends BaseApiFragment implements MyPageCouponAdapter.CouponClickListener {

    public static CouponListFragment newInstance(List list, String pointcardNo) {

        CouponListFragment fragment = new CouponListFragment();

        Bundle args = new Bundle();
        // Copying into an ArrayList, which is Serializable, lets the bundle hold the list whatever
        // List type the caller passed; its elements must be Serializable too when the bundle is
        // saved.
        args.putSerializable("couponList", new ArrayList(list));
        args.putString("pointcardNo", pointcardNo);

        fragment.setArguments(args);

        return fragment;
    }

    private String pointcardNo;
    private List couponList;
    private MyPageCouponAdapter adapter;

    private View rootView;
    private RecyclerView recyclerView;
    private ImageButton backButton;

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.RIGHT_IMAGE_TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            // Read here rather than in onCreate; either way the values are in place before
            // onResume schedules setupList. With no arguments both fields stay null.
            couponList = (ArrayList)args.getSerializable("couponList");
            pointcardNo = args.getString("pointcardNo");
        }

        openUrl("クーポン一覧");
        listener.setPageTitle(getPageType(), getString(StringRes.couponListTitle));

        // The activity's menu button serves as the back button on this page; its click listener is
        // attached in onResume and removed in onPause, so a paused fragment does not react to it.
        backButton = listener.getMenuButton();
        backButton.setImageResource(IdRes.backIcon);

        findActivityView(ResourceIds.headerBar).setVisibility(View.VISIBLE);

        rootView = inflater.inflate(LayoutRes.couponListFragment, container, false);
        recyclerView = rootView.findViewById(ResourceIds.couponRecycler);

        return rootView;
    }

    @Override
    public void onCouponClicked(PointCouponParser.CouponDetail coupon) {
        // Forwards the coupon together with the card number read from the arguments; pointcardNo
        // is null if no arguments were set.
        listener.onCouponSelected(coupon, pointcardNo);
    }

    @Override
    public void onPause() {
        super.onPause();
        backButton.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        backButton.setOnClickListener(this::onBackClick);

        // Each resume builds a new adapter 500 ms later. The hideSpinner inside setupList also runs
        // only then.
        AppUtils.createMainHandler().postDelayed( this::setupList, 500);
    }

    private void onBackClick(View v) {
        listener.dismissTop();
    }

    private void setupList() {
        hideSpinner();
        Context context = rootView.getContext();
        adapter = new MyPageCouponAdapter( this, context, couponList );
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        // A new LinearLayoutManager is set on each call, alongside the new adapter built on every
        // resume.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }
}
