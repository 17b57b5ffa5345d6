/*
 * Screen for choosing favorite brands, built on BrandBaseFragment and acting as BrandAdapter's
 * BrandListener. When the view is created, each shared BrandRegistry item is marked checked if
 * findBrand returns a current favorite for its key, and the shared list is shown through
 * BrandAdapter. Each checkbox change immediately sends a request (requestPage to add, requestRaw
 * to remove) with a spinner, forwards the result to the adapter's callback, and shows an error
 * dialog on failure. The menu button gathers the checked items into the static
 * BrandBaseFragment.favoriteBrands, then calls checkAndLoad when nothing is checked or opens the
 * notification settings otherwise. The "is_first" argument hides the skip button and is passed on
 * to those settings.
 */
package com.dranolix.app.msrc.fragment.my_page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ShopApi;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.fragment2.BaseFragment;
import app.mypage.BrandBaseFragment;
import app.product.FavoriteBrand;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.fragment.my_page.BrandAdapter.BrandListener;
import com.dranolix.app.msrc.fragment.my_page.BrandRegistry.BrandItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * お気に入り対象ブランド選択
 */
public class BrandFragment extends BrandBaseFragment implements BrandListener {

    /**
     * Taken from the "is_first" argument in onCreate, and it stays false when the fragment has no
     * arguments.
     */
    private boolean isFirst = false;

    public static BrandFragment newInstance(boolean isFirst) {
        Bundle args = new Bundle();
        args.putBoolean("is_first", isFirst);

        BrandFragment fragment = new BrandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_RIGHT_IMAGE_TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = this.getArguments();
        if (arguments == null) {
            return;
        }
        this.isFirst = arguments.getBoolean("is_first");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.openUrl("お気に入りブランド登録");
        this.listener.setPageTitle(getPageType(), null);
        ImageButton menuButton = this.listener.getMenuButton();
        menuButton.setImageResource(IdRes.brandMenuIcon);
        menuButton.setOnClickListener(this::submitSelection);

        View view = inflater.inflate(LayoutRes.fragmentBrand, container, false);
        RecyclerView recyclerView = view.findViewById(ResourceIds.recyclerView);
        // Registry items are static and keep their flags from earlier visits, so every view
        // creation resets each flag from the current favorites.
        for (Map.Entry<String, BrandItem> stringBrandItemEntry : BrandRegistry.itemsByKey.entrySet()) {
            FavoriteBrand favoriteBrand = findBrand(stringBrandItemEntry.getKey());
            stringBrandItemEntry.getValue().checked = favoriteBrand != null;
        }
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new BrandAdapter(BrandRegistry.items, this));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));

        // In the first-run flow the skip button is hidden.
        if (this.isFirst == true) {
            view.findViewById(ResourceIds.skipButton).setVisibility(View.GONE);
        }
        return view;
    }

    private void submitSelection(View view) {
        List<FavoriteBrand> favoriteBrands = new ArrayList<>();
        // The entries come from a HashMap, so favoriteBrands follows the map's unspecified order,
        // not the display order of the list.
        for (Map.Entry<String, BrandItem> entry : BrandRegistry.itemsByKey.entrySet()) {
            BrandItem item = entry.getValue();
            if (item.isChecked() == false) {
                continue;
            }
            String brandId = entry.getKey();
            // An existing favorite object is reused; otherwise a new one is built from the
            // registry key and label.
            FavoriteBrand favoriteBrand = this.findBrand(brandId);
            if (favoriteBrand == null) {
                favoriteBrands.add(FavoriteBrand.create(brandId, item.getLabel()));
                continue;
            }
            favoriteBrands.add(favoriteBrand);
        }
        // This replaces the shared static list that other BrandBaseFragment code reads.
        BrandBaseFragment.favoriteBrands = favoriteBrands;
        // With nothing checked, checkAndLoad runs instead of moving on, and when the fragment has
        // no MainActivity the tap does nothing further.
        if (favoriteBrands.size() == 0) {
            this.checkAndLoad();
            return;
        }
        MainActivity activity = this.getMainActivity();
        if (activity == null) {
            return;
        }
        activity.showNotificationSettings(true, this.isFirst);
    }

    public void reloadBrands(Runnable onSuccess, Runnable onFailure) {
        // The shared list is emptied before fetchFavoriteBrands runs with the caller's callbacks.
        BrandBaseFragment.favoriteBrands = new ArrayList<>();
        this.fetchFavoriteBrands(onSuccess, onFailure);
    }

    @Override
    public void removeBrand(String brandId, ShopApi.ResponseListener listener) {
        // Each request shows the spinner once, and each of the two callback paths hides it once.
        this.showSpinner();
        this.requestRaw(brandId, new ShopApi.ResponseListener() {
            @Override
            public void onFailure(String message) {
                // The adapter's callback runs first, so the checkbox is reverted before the error
                // dialog appears.
                listener.onFailure(message);
                createAlertDialog(getStringResource(StringRes.errorDialogTitle), getStringResource(StringRes.brandRemoveError));
                hideSpinner();
            }

            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(response);
                // hideSpinner runs on both success and failure, closing what showSpinner opened.
                hideSpinner();
            }
        });
    }

    @Override
    public void addBrand(String brandId, ShopApi.ResponseListener listener) {
        this.showSpinner();
        // Adding goes through requestPage, while removal goes through requestRaw, with the same
        // callback handling in both.
        this.requestPage(brandId, new ShopApi.ResponseListener() {
            @Override
            public void onFailure(String message) {
                listener.onFailure(message);
                createAlertDialog(getStringResource(StringRes.errorDialogTitle), getStringResource(StringRes.brandAddError));
                hideSpinner();
            }

            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(response);
                hideSpinner();
            }
        });
    }
}
