package app.mypage;

import app.api.ShopApi;
import app.config.BrandRegistry;
import app.config.StringRes;
import app.fragment2.BaseApiFragment;
import app.product.FavoriteBrand;

import com.dranolix.app.msrc.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ブランドフォローページ
 */
public abstract class BrandBaseFragment extends BaseApiFragment {
    /**
     * Static, so it is shared by every subclass instance and survives between fragments. It is
     * null until the first successful fetch.
     */
    protected static List<FavoriteBrand> favoriteBrands;

    // ========== Data loading ==========

    protected void fetchFavoriteBrands(Runnable onSuccess, Runnable onFailure) {
        getUserFavbrand(new ShopApi.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing "favbrand_list" gives an empty list, not an error.
                    JSONArray brandList = response.optJSONArray("favbrand_list");
                    favoriteBrands = parseBrands(brandList);

                    // An exception thrown by onSuccess itself also lands in the catch below and
                    // ends in onFailure.
                    onSuccess.run();
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message == null || message.length() == 0) {
                        message = getStringResource(StringRes.unknownErrorMessage);
                    }
                    createAlertDialog(getStringResource(StringRes.brandLoadErrorTitle), message);
                    onFailure.run();
                }
            }

            @Override
            public void onFailure(String message) {
                // The server message is ignored and fixed texts are shown.
                createAlertDialog(getStringResource(StringRes.brandLoadErrorTitle), getStringResource(StringRes.brandLoadErrorMessage));
                onFailure.run();
            }
        });
    }

    /**
     * Drops entries for which FavoriteBrand.parse returns null. The result is never null; a null
     * array gives an empty list.
     */
    private List<FavoriteBrand> parseBrands(JSONArray jsonArray) {
        List<FavoriteBrand> result = new ArrayList<>();
        if (jsonArray == null) return result;

        for (int i = 0; i < jsonArray.length(); i++) {
            FavoriteBrand brand = FavoriteBrand.parse(jsonArray.optJSONObject(i));
            if (brand != null) result.add(brand);
        }
        return result;
    }

    // ========== Lookup ==========

    protected FavoriteBrand findBrand(String brandName) {
        // favoriteBrands must already be loaded. The first match is returned, or null when no
        // brand matches.
        for (int i = 0, size = favoriteBrands.size(); i < size; i++) {
            FavoriteBrand brand = favoriteBrands.get(i);
            if (brand.matchesBrand(brandName)) return brand;
        }

        return null;
    }

    // ========== Favorite actions ==========

    protected void requestPage(String brandName, ShopApi.ResponseListener listener) {
        addFavoriteBrand(brandName, listener);
    }

    protected void requestRaw(String path, ShopApi.ResponseListener listener) {
        removeFavoriteBrand(path, listener);
    }

    private static void hideLoading(BrandBaseFragment fragment) {
        fragment.hideSpinner();
    }

    protected void ensureBrandsLoaded(Runnable onSuccess, Runnable onFailure) {
        // Saves the current static list. An exception thrown from onSuccess is shown as an error
        // and then turns into onFailure.
        setFavoriteBrands(favoriteBrands, new ShopApi.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    onSuccess.run();
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message == null || message.length() == 0) {
                        message = getStringResource(StringRes.unknownErrorMessage);
                    }
                    createAlertDialog(getStringResource(StringRes.errorTitle), message);
                    onFailure.run();
                }
            }

            @Override
            public void onFailure(String message) {
                createAlertDialog(getStringResource(StringRes.errorTitle), getStringResource(StringRes.brandSaveErrorMessage));
                onFailure.run();
            }
        });
    }

    private void checkLoginAndOpen() {
        hideSpinner();
        listener.clearAllStacks();

        MainActivity parent = getMainActivity();
        if (parent == null) return;

        // With a pending brand the top screen opens; otherwise the my-page flow opens.
        if (BrandRegistry.getInstance().getHasPending()) {
            parent.showTop();
        } else {
            parent.showMyPage(new PointTabHolder());
        }
    }

    protected void checkAndLoad() {
        showSpinner();
        BrandBaseFragment fragment = this;
        // A failed save only calls hideSpinner, so no further screen opens.
        ensureBrandsLoaded(() -> fragment.checkLoginAndOpen(), () -> BrandBaseFragment.hideLoading(fragment));
    }
}
