/*
 * Drives the member login sequence for fragments that extend it. A credential login authenticates
 * with the member API, loads the customer profile, confirms the cart session and then performs the
 * shop user login. A stored-user login skips straight to the shop user login. Both paths end in
 * handleLoginResponse, which validates the shop response, fills shared singletons such as
 * BrandRegistry, CategoryCatalog and the favorites stores, and then runs the caller's success
 * callback. Failures become messages routed through handleException and showError, which either
 * show a dialog that runs the failure callback or log the user out. A rejected credential login
 * gets one retry, using a looked-up login ID when one is available.
 */
package app.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;

import app.api.CartApi;
import app.api.MemberApi;
import app.api.ShopApi;
import app.common.DateUtils;
import app.common.JsonUtils;
import app.config.AppPrefs;
import app.config.BrandRegistry;
import app.config.NotificationQueue;
import app.config.StringRes;
import app.customer.CustomerProfileParser;
import app.customer.LoginIdParser;
import app.device.FavoriteCoordinates;
import app.device.FavoriteStaff;
import app.device.FlagStore;
import app.error.ApiException;
import app.error.ResponseFormatException;
import app.fragment2.NoticeStore;
import app.fragment2.ProductWishlistBase;
import app.product.SelectableItem;

import com.dranolix.app.msrc.CategoryCatalog;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.RunwayChannelApp;
import com.dranolix.app.msrc.SplashActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LoginBaseFragment extends ProductWishlistBase {
    /**
     * Implemented by the hosting context; onAttach enforces this and stores the host in
     * loginListener.
     */
    public interface LoginListener {
        void onLoginSuccess();
        void onLoginFailure();
    }

    /**
     * Set in onAttach from the host context, and not null once onAttach has returned.
     */
    protected LoginListener loginListener;

    // Fetches a login ID when needed and then continues the login request.
    private void fetchLoginIdThenLogin(String id, String password, Runnable onSuccess, Runnable onFailure, boolean initialLogin) {
        // A false flag marks the caller's first attempt. The ID goes straight to loginRequest with
        // handleIdError true, so a login error comes back here with initialLogin true for a single
        // retry.
        if (!initialLogin) {
            loginRequest(id, password, onSuccess, onFailure, true);
            return;
        }

        // On the retry, the typed ID is reused unchanged in three cases: the registry is already
        // ready, it has no callback item, or that item's ID is empty. Each case passes
        // handleIdError false, so no further retry follows.
        BrandRegistry brandRegistry = BrandRegistry.getInstance();
        if (brandRegistry.getReady()) {
            loginRequest(id, password, onSuccess, onFailure, false);
            return;
        }

        SelectableItem customerPicker = brandRegistry.getCallback();
        if (customerPicker == null) {
            loginRequest(id, password, onSuccess, onFailure, false);
            return;
        }

        String postalId = customerPicker.getId();
        if (postalId.isEmpty()) {
            loginRequest(id, password, onSuccess, onFailure, false);
            return;
        }

        // The looked-up login ID replaces the typed one only when it is non-empty; the password is
        // reused either way.
        MemberApi.findLoginId(postalId, new MemberApi.ApiCallback() {
            @Override
            public void onSuccess(final String result) {
                try {
                    LoginIdParser.LoginId loginIdContainer = LoginIdParser.parseLoginId(result);
                    // An unparsable response goes through this callback's own onError with no
                    // code, so it shows the generic lookup-failure message.
                    if (loginIdContainer == null) {
                        onError(null, null);
                        return;
                    }

                    String newId = loginIdContainer.getLoginId();
                    if (newId == null || newId.isEmpty())
                        loginRequest(id, password, onSuccess, onFailure, false);
                    else
                        loginRequest(newId, password, onSuccess, onFailure, false);
                } catch (Exception e) {
                    // Any exception thrown while parsing or starting the retried login goes to
                    // handleException rather than directly to onFailure.
                    handleException(e, onFailure);
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                // Without a code, the server message is kept or replaced by a fixed fallback. With
                // a code, the message becomes the fallback text followed by the code in brackets,
                // so a code X1 gives the fallback plus [X1].
                if (errorCode == null || errorCode.isEmpty())
                    message = (message == null || message.isEmpty()) ? "ログインIDの取得に失敗しました。" : message;
                else
                    message = String.format(Locale.US, "ログインIDの取得に失敗しました。[%s]", errorCode);

                showError(message, onFailure, false);
            }
        });
    }

    // Sends the login request and handles fallback login-ID recovery when needed.
    private void loginRequest(String id, String password, Runnable onSuccess, Runnable onFailure, boolean handleIdError) {
        // Without an attached context, the request is not sent and the failure callback runs at
        // once.
        if (getContext() == null) {
            onFailure.run();
            return;
        }

        MemberApi.login(id, password, new MemberApi.LoginCallback() {
            @Override
            public void onSuccess(final SelectableItem value) {
                // The user details request runs only after authentication succeeds. The item
                // returned by login later receives the parsed profile, and its getEnabled flag
                // decides the branch below.
                MemberApi.getUser(new MemberApi.ApiCallback() {
                    @Override
                    public void onSuccess(final String result) {
                        CustomerProfileParser.CustomerProfile profile = CustomerProfileParser.parseCustomerXml(result);
                        if (profile == null) {
                            onError(null, null);
                            return;
                        }

                        value.setSelectedOption(profile);

                        String extCustomerCode = profile.getExtCustomerCode();
                        String pointcardNo = profile.getPointcardNo();
                        List groups = profile.getPriceGroups();

                        RunwayChannelApp application = getRunwayApp();
                        if (application != null)
                            application.setCustomerId(extCustomerCode);

                        // Credentials are saved only after the profile loads. The ID saved is the
                        // one actually sent, which on a retry is the looked-up ID, so
                        // StartFragment.retryLogin later reuses it.
                        AppPrefs.saveRcUserId(extCustomerCode);
                        AppPrefs.saveLoginId(id);
                        AppPrefs.savePassword(password);
                        BrandRegistry.getInstance().setEntries(groups);

                        String email = profile.getEmail();
                        // When the login item is enabled, the flow stops after opening the mail
                        // screen. Neither onSuccess nor onFailure runs, and the shop login is
                        // skipped.
                        if (value.getEnabled()) {
                            MainActivity activity = getMainActivity();
                            if (activity != null)
                                activity.openUnbounceMail(email);
                            return;
                        }

                        // The cart session must be confirmed before the shop user login. Only
                        // after both succeed is the registry marked ready and the response
                        // handled.
                        CartApi.ensureLoggedIn(new CartApi.SessionCallback() {
                            @Override
                            public void onSuccess() {
                                userLoginWithCredentials(id, extCustomerCode, pointcardNo, true, new ShopApi.ResponseListener() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        // Ready is set true before the response is handled, so the
                                        // login screen event in handleLoginResponse reports true
                                        // on this path; loginAfterVersionCheck sets it false
                                        // instead.
                                        BrandRegistry.getInstance().setReady(true);
                                        handleLoginResponse(result, onSuccess, onFailure);
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        showError(error, onFailure, false);
                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                                // Clears the session and restarts the app from the splash screen.
                                Runnable flushSession = () -> {
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    // Cookie removal is asynchronous, so flush runs in its
                                    // completion callback to persist the cleared state.
                                    cookieManager.removeSessionCookies(clear -> cookieManager.flush());

                                    AppPrefs.clearLoginCookieAndTime();

                                    // If the activity or application is gone, the cookies and
                                    // stored login time are still cleared, but no restart happens.
                                    // onFailure never runs on this branch.
                                    Activity activity = getMainActivity();
                                    if (activity == null)
                                        return;

                                    Application application = activity.getApplication();
                                    if (application == null)
                                        return;

                                    Intent intent = new Intent(application, SplashActivity.class);
                                    startActivity(intent);
                                    activity.finish();
                                };

                                // An empty error falls back to the default string resource. The
                                // restart runs only when the user confirms the dialog.
                                error = TextUtils.isEmpty(error) ? getStringResource(StringRes.defaultErrorMessage) : error;
                                createConfirmDialog(getStringResource(StringRes.errorDialogTitle), error, (d, which) -> flushSession.run());
                            }
                        });
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        if (errorCode == null || errorCode.isEmpty())
                            message = (message == null || message.isEmpty()) ? "会員情報の取得に失敗しました。" : message;
                        else {
                            // E001 from the user details request is treated as bad credentials and
                            // gets a re-login message instead of the bracketed code.
                            if (errorCode.equals("E001"))
                                message = "ログインIDかパスワードに誤りがあります。再ログインを行ってください。";
                            else
                                message = String.format(Locale.US, "会員情報の取得に失敗しました。[%s]", errorCode);
                        }

                        showError(message, onFailure, false);
                    }
                });
            }

            @Override
            public void onError(String errorCode, String message) {
                if (errorCode == null || errorCode.isEmpty())
                    message = (message == null || message.isEmpty()) ? "ログインに失敗しました。" : message;
                else {
                    // E002 maps to a fixed bad-credentials message; the same code is what makes
                    // handleException log out.
                    if (errorCode.equals("E002"))
                        message = "ログインIDかパスワードに誤りがあります。";
                    else
                        message = String.format(Locale.US, "ログインに失敗しました。[%s]", errorCode);
                }

                // On the first attempt, the computed message is discarded and the login-ID lookup
                // retry runs instead. On the retry, the error becomes an ApiException, so E002
                // leads to logout.
                if (handleIdError)
                    fetchLoginIdThenLogin(id, password, onSuccess, onFailure, true);
                else
                    handleException(new ApiException(errorCode, message), onFailure);
            }
        });
    }

    // Routes authentication errors and other failures through the shared error handler.
    private void handleException(Exception e, Runnable onFailure) {
        String message = e.getMessage();
        // Only an ApiException whose code is exactly E002 clears data. Any other exception,
        // including ResponseFormatException, shows a dialog that runs onFailure.
        if (e instanceof ApiException) {
            ApiException ae = (ApiException)e;
            String errorCode = ae.getCode();
            if (errorCode != null && errorCode.equals("E002")) {
                showError(message, onFailure, true);
                return;
            }
        }

        showError(message, onFailure, false);
    }

    // Shows an error dialog unless the user canceled the flow.
    private void showError(String message, Runnable onFailure, boolean clearData) {
        // A message of exactly Canceled is dropped silently: no dialog appears and onFailure does
        // not run, so the caller gets no callback.
        if (message != null && !message.isEmpty() && message.equals("Canceled"))
            return;

        // In the clearing path onFailure is not passed on; dismissing the dialog resets the
        // spinner and logs out instead.
        if (clearData)
            showErrorDialog(message, () -> {
                resetSpinnerIfShowing();
                logout();
            });
        else
            showErrorDialog(message, onFailure);
    }

    // Processes the successful login response and restores related app state.
    private void handleLoginResponse(JSONObject result, Runnable onSuccess, Runnable onFailure) {
        try {
            // optJSONObject returns null for missing or non-object values. An absent section
            // leaves its fields at null or -1, which fails the check below.
            JSONObject api = result.optJSONObject("api");
            JSONObject user = result.optJSONObject("user");
            JSONObject topInfo = result.optJSONObject("top_info");

            String token = null, silverEggCookie = null, expirationDate = null;
            // -1 marks a missing integer because optInt returns the given default, so a real value
            // of -1 would also be rejected.
            int appUserId = -1, noticeCount = -1, previewUser = -1, appIconBadge = -1;

            if (api != null) {
                token = JsonUtils.optStringOrNull(api, "token");
                expirationDate = JsonUtils.optStringOrNull(api, "expiration_date");
            }

            if (user != null) {
                appUserId = user.optInt("user_id", -1);
                // first_login is held as noticeCount. A value of 1 sets the pending flag and
                // suppresses the top info form result below.
                noticeCount = user.optInt("first_login", -1);
                previewUser = user.optInt("preview_user", -1);
                appIconBadge = user.optInt("app_icon_badge", -1);
                silverEggCookie = JsonUtils.optStringOrNull(user, "uuid");
            }

            // Every listed field is required. One missing value throws ResponseFormatException,
            // which is caught at the end of this method, so no state is written before validation
            // passes.
            if (token == null ||
                    token.isEmpty() ||
                    expirationDate == null ||
                    expirationDate.isEmpty() ||
                    appUserId == -1 ||
                    noticeCount == -1 ||
                    previewUser == -1 ||
                    appIconBadge == -1 ||
                    silverEggCookie == null ||
                    silverEggCookie.isEmpty()) {
                throw new ResponseFormatException("レスポンスの必須項目がありません。");
            }

            trackEvent("af_login", new HashMap<String, Object>() {{
                put("af_success", true);
            }});
            BrandRegistry.getInstance().setSessionId(token);
            // Flags come from equality with 1: preview_user 1 enables preview, while 0 or 2
            // disables it.
            BrandRegistry.getInstance().setHasPending(noticeCount == 1);
            BrandRegistry.getInstance().setEnabled(previewUser == 1);

            String gameLastPlayed = JsonUtils.optStringOrNull(result, "game_last_played");
            // An empty or absent game_last_played clears the expiry date rather than keeping an
            // older value.
            if (gameLastPlayed != null && !gameLastPlayed.isEmpty()) {
                BrandRegistry.getInstance().setExpiryDate(DateUtils.parseDefault(gameLastPlayed));
            } else
                BrandRegistry.getInstance().setExpiryDate(null);

            AppPrefs.saveAppUserId(String.valueOf(appUserId));
            AppPrefs.saveSilverEggCookie(silverEggCookie);

            // Preview mode is written only when preview_user is 1 and no setting is stored yet. An
            // existing stored value, true or false, is left unchanged.
            if (previewUser == 1) {
                if (!AppPrefs.hasPreviewMode())
                    AppPrefs.setPreviewMode(true);
            }

            CategoryCatalog.getInstance().parseCategories(result.optJSONArray("category_master"));
            CategoryCatalog.getInstance().parseColors(result.optJSONArray("color_master"));

            // Each device store is reset before reloading, so state held from before this login is
            // cleared first.
            FlagStore.getInstance().reset();
            FlagStore.getInstance().load(null);
            FavoriteCoordinates.getInstance().reset();
            FavoriteCoordinates.getInstance().load(null);
            FavoriteStaff.getInstance().reset();
            FavoriteStaff.getInstance().load(null);
            NoticeStore.getInstance().setLoaded(true);

            // Notices load with empty callbacks, so their outcome neither delays nor affects the
            // success callback.
            loadNoticesThen(() -> {}, () -> {});

            if (topInfo != null) {
                trackScreen("login", new HashMap<String, Object>() {{
                    put("app_login", BrandRegistry.getInstance().getReady());
                }});
            }

            // The top info form result is sent only when topInfo exists and first_login is not 1.
            if (topInfo != null && noticeCount != 1) {
                MainActivity activity = getMainActivity();
                if (activity != null)
                    activity.sendFormResult(topInfo);
            }

            JSONArray stageUpList = result.optJSONArray("stage_up_list");
            // Stage-up items are queued, and the dialog is shown, only for a non-empty list.
            if (stageUpList != null && stageUpList.length() > 0) {
                NotificationQueue.getInstance().loadItems(stageUpList);

                MainActivity activity = getMainActivity();
                if (activity != null)
                    activity.showStageUpDialog();
            }

            // onSuccess runs only after all the state above is stored. A ResponseFormatException
            // skips it and reaches handleException, which shows a dialog that runs onFailure.
            onSuccess.run();
        } catch (ResponseFormatException e) {
            handleException(e, onFailure);
        }
    }

    // Logs in with the given login ID and password.
    protected void login(String id, String password, Runnable onSuccess, Runnable onFailure) {
        // Passing false makes this the first attempt, which sends the given ID and allows one
        // lookup retry on failure.
        fetchLoginIdThenLogin(id, password, onSuccess, onFailure, false);
    }

    // Logs in with the stored app user ID.
    protected void loginAfterVersionCheck(Runnable onSuccess, Runnable onFailure) {
        // No password is sent, only the stored app user ID saved by a previous
        // handleLoginResponse. Ready is set false before the shared response handling.
        userLogin(AppPrefs.getAppUserId(), true,
                new ShopApi.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        BrandRegistry.getInstance().setReady(false);
                        handleLoginResponse(result, onSuccess, onFailure);
                    }

                    @Override
                    public void onFailure(String error) {
                        showError(error, onFailure, false);
                    }
                }
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement LoginListener throws, so the fragment cannot
        // run without a listener.
        if (context instanceof LoginListener) {
            loginListener = (LoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginListener");
        }
    }
}
