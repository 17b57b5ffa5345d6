/*
 * Drives the login screen. loadBrandImages fetches the brand image URLs, shuffles them and starts
 * the bitmap downloads; onStart picks a starting index and posts a BrandCarousel, and onStop
 * removes it again. Email login first loads FlagStore data, then logs in, then sends the flagged
 * keys in batches through MemberApi, with a FavoriteCallback handling each reply. Guest login runs
 * a version check and then opens the top screen, and a link offers to open the web reminder page
 * in a browser.
 */
package app.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.MemberApi;
import app.api.ShopApi.ResponseListener;
import app.common.AppUtils;
import app.config.ApiEndpoints;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.device.FlagStore;
import app.fragment2.BaseFragment.ImageLayout;
import app.image.ImageCacheManager;
import app.image.ImageCacheManager.ImageCallback;
import app.product.BrandImage;

import com.google.android.material.textfield.TextInputEditText;
import com.dranolix.app.msrc.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login screen with a rotating brand image. Its view is built only after loadBrandImages has been
 * called; until then onCreateView opens the top screen and returns no view.
 */
public class LoginFragment extends LoginBaseFragment {
    /**
     * Created on the first startCarousel through AppUtils.createMainHandler and reused after that.
     */
    private Handler handler;
    /**
     * Reset to null in onCreateView so that each new view gets a carousel bound to its own
     * ImageView.
     */
    private BrandCarousel carousel;
    /**
     * Shuffled BrandImage entries whose bitmaps are filled in one by one as downloads finish, so
     * some may still be empty when the carousel reaches them.
     */
    private List brandImages;
    private ImageView brandImageView;
    private Button loginButton;
    private Button guestButton;
    private TextView browserLink;
    private Button helpButton;

    /**
     * Set as soon as loadBrandImages is called, before its request completes. It gates
     * onCreateView, onStart and the carousel stop in onStop.
     */
    private Boolean brandsLoaded = false;
    /**
     * Starting index for a newly built carousel. onStart recomputes it only while it is 0.
     */
    private int currentBrandIndex = 0;

    @Override
    protected ImageLayout getPageType() {
        return ImageLayout.NO_IMAGE_TYPE;
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    private void setButtonsEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
        guestButton.setEnabled(enabled);
        browserLink.setEnabled(enabled);
        helpButton.setEnabled(enabled);
    }

    private void startCarousel() {
        if (handler == null) {
            handler = AppUtils.createMainHandler();
        }
        if (carousel == null) {
            // Built once per view, with the list and index current at that time. Later changes to
            // brandImages or currentBrandIndex do not reach an existing carousel.
            carousel = new BrandCarousel(handler, brandImageView, brandImages, currentBrandIndex);
        }
        // The first step runs on the handler's thread, and from then on the carousel reposts
        // itself.
        handler.post(carousel);
    }

    /**
     * Clearing the listener before cancel matters: otherwise the cancelled fade's end callback
     * could post the next step after removeCallbacks has already run.
     */
    private void stopCarousel() {
        handler.removeCallbacks(carousel);
        brandImageView.animate().setListener(null).cancel();
    }

    /**
     * If loadBrandImages has not been called, the fragment switches to the top screen and returns
     * no view. Otherwise it inflates the layout, hides the activity overlay, drops the old
     * carousel so that onStart builds one for the new ImageView, and wires up the four controls.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        if (!brandsLoaded) {
            listener.showTop();
            return null;
        }

        openUrl("ログイン");
        listener.setPageTitle(getPageType(), getString(StringRes.loginTitle));
        final View view = layoutInflater.inflate(
                LayoutRes.loginFragment,
                parent,
                false);

        final View overlay = findActivityView(ResourceIds.overlay);
        overlay.setVisibility(View.INVISIBLE);

        brandImageView = view.findViewById(ResourceIds.brandImage);
        carousel = null;
        TextInputEditText emailField = view.findViewById(ResourceIds.emailField);
        TextInputEditText passwordField = view.findViewById(ResourceIds.passwordField);

        loginButton = view.findViewById(ResourceIds.loginButton);
        // The fields are captured here, and their text is read only when the button is tapped.
        loginButton.setOnClickListener(v -> onLoginClicked(emailField, passwordField, v));

        guestButton = view.findViewById(ResourceIds.guestButton);
        guestButton.setOnClickListener(v -> onGuestLoginClicked(v));

        browserLink = view.findViewById(ResourceIds.browserLink);
        browserLink.setOnClickListener(v -> onBrowserLinkClicked(v));

        helpButton = view.findViewById(ResourceIds.helpButton);
        helpButton.setOnClickListener(v -> onHelpClicked(v));

        return view;
    }

    /**
     * onSuccess runs once the list is parsed and the downloads have been started, not when the
     * bitmaps arrive. A missing or empty list, any exception during that work, or a request
     * failure shows the load-error dialog and runs onFailure instead.
     */
    public void loadBrandImages(final Runnable onSuccess, final Runnable onFailure) {
        brandsLoaded = true;

        getBrandImageUrlList(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    brandImages = parseBrands(response);
                    // parseBrands returns null both for an absent list and for an empty one.
                    // Throwing here sends that case through the same error dialog and onFailure as
                    // any other exception.
                    if (brandImages == null) { throw new Exception(); }

                    // Shuffling puts the list in random order before the carousel walks it.
                    Collections.shuffle(brandImages);

                    for (final BrandImage image : (List<BrandImage>) brandImages) {
                        String url = image.getImageUrl();
                        ImageCacheManager.getInstance().loadBrand(url, new ImageCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                // Fills the bitmap in place. Until this runs, hasImage stays false
                                // and the carousel skips the entry; a download error leaves it
                                // empty for good.
                                image.setImage(bitmap);
                            }

                            @Override
                            public void onError(Exception error) {}
                        });
                    }

                    onSuccess.run();
                } catch (Exception e) {
                    createAlertDialog(getStringResource(StringRes.loadErrorTitle), getStringResource(StringRes.loadErrorMessage));
                    onFailure.run();
                }
            }

            @Override
            public void onFailure(String error) {
                createAlertDialog(getStringResource(StringRes.loadErrorTitle), getStringResource(StringRes.loadErrorMessage));
                onFailure.run();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!brandsLoaded) return;

        listener.onPageShown();

        // Picks the last entry that already has a bitmap. For example, with bitmaps at positions 1
        // and 3 of five entries, the index becomes 3; with no bitmaps yet it stays 0. A nonzero
        // value from an earlier start is kept.
        if (currentBrandIndex == 0 && brandImages != null) {
            for (int i = 0; i < brandImages.size(); i++) {
                BrandImage image = (BrandImage) brandImages.get(i);
                if (image.hasImage()) {
                    currentBrandIndex = i;
                }
            }
        }

        startCarousel();
    }

    @Override
    public void onStop() {
        super.onStop();
        listener.onPageHidden();
        listener.hideKeyboard();
        if (brandsLoaded) {
            stopCarousel();
        }
    }

    /**
     * A null Editable counts as empty. Email is checked before password, so if both are empty only
     * the email-required dialog appears.
     */
    private void onLoginClicked(final TextInputEditText emailField, final TextInputEditText passwordField, View v) {
        Editable text;
        String email = "";
        String password = "";

        text = emailField.getText();
        if (text != null) {
            email = text.toString();
        }
        text = passwordField.getText();
        if (text != null) {
            password = text.toString();
        }

        if (email.isEmpty()) {
            createAlertDialog(getStringResource(StringRes.inputErrorTitle), getStringResource(StringRes.emailRequired));
        } else if (password.isEmpty()) {
            createAlertDialog(getStringResource(StringRes.inputErrorTitle), getStringResource(StringRes.passwordRequired));
        } else {
            login(email, password);
        }
    }

    private void login(String email, String password) {
        setButtonsEnabled(false);
        showSpinner();

        final String username = email;
        final String passwd = password;

        // Login waits for FlagStore to finish loading, and its map is carried through to the
        // success step.
        FlagStore.getInstance().load((flag, map) -> submitFavorites(username, passwd, flag, map));
    }

    /**
     * The inherited three-argument login gets addFavorites as its success step and enableButtons
     * as its failure step.
     */
    private void submitFavorites(String username, String password, Boolean flag, Map map) {
        login(username, password,
                () -> addFavorites(map),
                () -> enableButtons());
    }

    /**
     * Groups the entries whose value is true and sends a group when it reaches 96 entries or when
     * the iterator runs out. For example, 200 true entries go out as 96, 96 and 8. Entries whose
     * value is false are never sent, and a map with none that are true sends no request.
     */
    private void addFavorites(Map flagMap) {
        List<Map.Entry> batch = new ArrayList<>();

        Iterator<Map.Entry> it = flagMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = it.next();

            if ((Boolean) entry.getValue()) {
                batch.add(entry);
            }

            // Submit the selected keys in batches of at most 96
            if (!batch.isEmpty() && (batch.size() >= 96 || !it.hasNext())) {
                // The callback gets a copy because batch is cleared right afterwards and reused
                // for the next group.
                List<Map.Entry> current = new ArrayList(batch);

                List<String> tokens = new ArrayList();
                for (Map.Entry item : current) {
                    tokens.add((String) item.getKey());
                }

                MemberApi.listFavorites(tokens, new app.login.FavoriteCallback(this, current));

                batch.clear();
            }
        }

        // Home, the stack reset and the success callback follow at once, without waiting for
        // the favorite requests.
        hideSpinner();
        // Either listener may be null at this point, so each one is checked before use.
        if (listener != null) {
            listener.clearAllStacks();
        }

        if (loginListener != null) {
            loginListener.onLoginSuccess();
        }
    }

    private void enableButtons() {
        hideSpinner();
        setButtonsEnabled(true);
    }

    private void onGuestLoginClicked(View v) {
        MainActivity mainActivity = getMainActivity();
        // With no MainActivity attached, the tap does nothing and the buttons stay enabled.
        if (mainActivity == null) return;

        setButtonsEnabled(false);
        showSpinner();

        // On success finishLogin runs; on failure the spinner is hidden and the buttons are
        // enabled again.
        loginAfterVersionCheck(
                () -> finishLogin(mainActivity),
                () -> enableButtonsAfterError());
    }

    private void onHelpClicked(View v) {
        listener.openShopCode();
    }

    private void onBrowserLinkClicked(View v) {
        // Only the positive choice opens the browser; the other choice just closes the dialog.
        createChoiceDialog(
                "ブラウザ起動",
                "Webサイトをブラウザで開きます。よろしいですか？",
                (dialog, which) -> openBrowserHelp(dialog, which),
                (dialog, which) -> ignoreDialog(dialog, which));
    }

    private void openBrowserHelp(DialogInterface dialog, int which) {
        // The address is the passport base URL followed by the reminder path.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiEndpoints.urlForPassport + "/mb/_rememail.xhtml"));
        startActivity(intent);
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {}

    /**
     * Every tab is popped to its root, then the top screen opens.
     */
    private void finishLogin(MainActivity activity) {
        hideSpinner();

        activity.clearAllStacks();
        activity.showTop();
    }

    private void enableButtonsAfterError() {
        hideSpinner();
        setButtonsEnabled(true);
    }

    /**
     * These static accessors let other code in the package read or replace the list and run the
     * parser without touching private members.
     */
    static List getBrandImages(LoginFragment fragment) {
        return fragment.brandImages;
    }

    static void setBrandImages(LoginFragment fragment, List brandImages) {
        fragment.brandImages = brandImages;
    }

    static List parseBrandImages(LoginFragment fragment, JSONObject response) {
        return fragment.parseBrands(response);
    }

    /**
     * Reads brand_image_url_list and keeps only the entries for which BrandImage.parse returns a
     * value.
     */
    private List parseBrands(JSONObject response) {
        JSONArray array = response.optJSONArray("brand_image_url_list");
        if (array == null) return null;

        List list = new ArrayList();

        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            BrandImage image = BrandImage.parse(json);
            if (image != null) {
                list.add(image);
            }
        }

        // An absent array and an array with no usable entries both give null. For example, three
        // entries that are all rejected return null rather than an empty list.
        return list.isEmpty() ? null : list;
    }
}
