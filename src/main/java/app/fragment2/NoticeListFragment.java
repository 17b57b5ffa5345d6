/*
 * Inflates the notice list layout, needs no image layout, and judges whether notices exist by its
 * child fragments.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.config.LayoutRes;

public class NoticeListFragment extends BaseFragment {

    public static NoticeListFragment newInstance() {
        return new NoticeListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragmentNoticeList, container, false);
    }

    @Override
    public ImageLayout getPageType() {
        return ImageLayout.UNNECESSARY;
    }

    /**
     * True when the child fragment manager holds at least one fragment, regardless of what those
     * fragments show.
     */
    public boolean hasNotices() {
        return getChildFragmentManager().getFragments().size() > 0;
    }
}
