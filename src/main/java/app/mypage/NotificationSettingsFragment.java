/*
 * Lets the user switch brand notifications on or off for each favourite brand. load fetches the
 * brands through the base class. onCreateView turns each brand into a StateHolder row holding its
 * id, name, current notice flag and the brand itself. These rows go into a ToggleItemAdapter under
 * a non-selectable header. Flipping a switch writes the new state into that brand object, and the
 * save button hands over to checkAndLoad. When created with isFirst true, one part of the layout
 * is hidden.
 */
package app.mypage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.fragment2.BaseFragment;
import app.product.FavoriteBrand;
import app.product.StateHolder;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsFragment extends BrandBaseFragment {

    /**
     * Read from the arguments in onCreate, before onCreateView uses it; false when no arguments
     * were set.
     */
    private boolean firstLaunch;

    public static NotificationSettingsFragment newInstance(boolean isFirst) {

        Bundle args = new Bundle();
        args.putBoolean("is_first", isFirst);

        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Loads the favourite brands that the rows are built from, then runs onLoaded. A failed load
     * shows its alert and runs onFailed.
     */
    public void load(Runnable onLoaded, Runnable onFailed) {
        fetchFavoriteBrands(onLoaded, onFailed);
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args == null)
            return;

        firstLaunch = args.getBoolean("is_first");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        openUrl("お気に入りブランド通知設定");
        listener.setPageTitle(getPageType(), getString(StringRes.brandNoticeTitle));

        View rootView = inflater.inflate(LayoutRes.brandNoticeFragment, container, false);

        View hiddenOnFirstView = rootView.findViewById(ResourceIds.hiddenOnFirstView);

        if (firstLaunch) {
            hiddenOnFirstView.setVisibility(View.GONE);
        }

        List<StateHolder> stateHolders = new ArrayList<>();
        // Reads favoriteBrands as it stands, so the rows show whatever load fetched before the
        // view was created.
        for (int index = 0, len = favoriteBrands.size(); index < len; index++) {
            FavoriteBrand favoriteBrand = (FavoriteBrand) favoriteBrands.get(index);

            StateHolder stateHolder = new StateHolder();

            stateHolder.setTitle(favoriteBrand.getBrandId());
            stateHolder.setSubtitle(favoriteBrand.getBrandName());
            // Each switch starts from the brand's current notice flag.
            stateHolder.setEnabled(favoriteBrand.isNotice());

            // Keeping the brand object as the extra lets the check listener update it without a
            // lookup.
            stateHolder.setExtra(favoriteBrand);

            stateHolders.add(stateHolder);
        }

        ToggleItemAdapter adapter = new ToggleItemAdapter(getContext(), stateHolders);

        ListView listView = rootView.findViewById(ResourceIds.brandList);

        View headerView = inflater.inflate(LayoutRes.listHeader, null);
        TextView textView = headerView.findViewById(ResourceIds.headerText);
        textView.setText(StringRes.brandNoticeHeader);

        // Added before setAdapter and not selectable; ToggleItemAdapter's own positions do not
        // count it.
        listView.addHeaderView(headerView, false, false);
        listView.setAdapter(adapter);

        adapter.setListener(new ToggleItemAdapter.ItemCheckListener() {
            @Override
            public void onItemChecked(StateHolder stateHolder) {
                FavoriteBrand favoriteBrand = (FavoriteBrand) stateHolder.getExtra();
                if (favoriteBrand != null) {
                    // No request is made here; the changed brands wait in memory for the save
                    // button.
                    favoriteBrand.setNotice(stateHolder.getEnabled());
                }
            }
        });

                Button button = rootView.findViewById(ResourceIds.saveButton);
                button.setOnClickListener(this::onSaveClick);

                return rootView;
            }

            private void onSaveClick(View v) {
                checkAndLoad();
            }

            /**
             * Runs the given task at once on the calling thread, with no queueing.
             */
            public void runTask(Runnable api) {

                api.run();
            }
        }
