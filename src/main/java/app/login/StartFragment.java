package app.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.Logger;
import app.config.AppPrefs;
import app.config.BrandRegistry;
import app.deviceid.DeviceIdProvider;
import app.fragment2.BaseFragment.ImageLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartFragment extends LoginBaseFragment {
    // Keeps the device ID available across lifecycle events.
    private String deviceId = "";

    // Keeps only complete start popup entries whose status is not "preview".
    private void filterStartPopups() {
        try {
            JSONArray popupArray = AppPrefs.getStartPopupDisplayInfo();
            if (popupArray == null)
                return;

            int numPopups = popupArray.length();
            JSONArray filteredPopups = new JSONArray();
            for (int i = 0; i < numPopups; i++) {
                JSONObject popupDetail = popupArray.getJSONObject(i);
                if (popupDetail.has("user_id") && !popupDetail.isNull("user_id") &&
                        popupDetail.has("start_popup_id") && !popupDetail.isNull("start_popup_id") &&
                        popupDetail.has("status") && !popupDetail.isNull("status") &&
                        !popupDetail.getString("status").equals("preview")) {
                    filteredPopups.put(popupDetail);
                }
            }

            AppPrefs.saveStartPopupDisplayInfo(filteredPopups);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    // Starts the login sequence, including the optional member login path.
    private void startLogin(String loginId, String password, String deviceId, LoginListener listener) {
        BrandRegistry.getInstance().setLastMessage(deviceId);
        if (loginId == null || loginId.length() == 0 || password == null || password.length() == 0)
            loginAfterVersionCheck(
                    () -> handleLoginSuccess(listener),
                    () -> handleLoginFailure(listener)
            );
        else {
            login(loginId, password,
                    () -> handleAuthLoginSuccess(listener),
                    () -> handleAuthLoginFailure(listener)
            );
        }
    }

    // Notifies the listener after a successful login.
    private void handleLoginSuccess(LoginListener listener) {
        hideSpinner();
        if (listener != null)
            listener.onLoginSuccess();
    }

    // Notifies the listener after a failed login.
    private void handleLoginFailure(LoginListener listener) {
        hideSpinner();
        if (listener != null)
            listener.onLoginFailure();
    }

    // Notifies the listener after the credential-based login path succeeds.
    private void handleAuthLoginSuccess(LoginListener listener) {
        hideSpinner();
        if (listener != null)
            listener.onLoginSuccess();
    }

    // Notifies the listener after the credential-based login path fails.
    private void handleAuthLoginFailure(LoginListener listener) {
        hideSpinner();
        if (listener != null)
            listener.onLoginFailure();
    }

    // Stores the resolved device ID before continuing the login flow.
    private void storeTokenAndLogin(String loginId, String password, String deviceId) {
        this.deviceId = deviceId;
        startLogin(loginId, password, deviceId, loginListener);
    }

    public static StartFragment newInstance() {
        StartFragment fragment = new StartFragment();
        return fragment;
    }

    @Override
    protected ImageLayout getPageType() {
        // Start screen should not show page title image
        return ImageLayout.NO_IMAGE_TYPE;
    }

    // Retries login with the cached credentials and device ID.
    public void retryLogin(LoginListener listener) {
        if (!deviceId.isEmpty())
            startLogin(AppPrefs.getLoginId(), AppPrefs.getPassword(), deviceId, listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showSpinner();
        filterStartPopups();

        Context context = getContext();
        if (context == null)
            return;

        String loginId = AppPrefs.getLoginId();
        String password = AppPrefs.getPassword();
        deviceId = DeviceIdProvider.getDeviceId(context);
        // Preview mode only applies once it has been set.
        boolean isPreview = false;

        if (AppPrefs.hasPreviewMode())
            isPreview = AppPrefs.isPreviewModeEnabled();

        BrandRegistry.getInstance().setEnabled(isPreview);
        if (deviceId.isEmpty())
            // Login after the device ID becomes available.
            DeviceIdProvider.requestDeviceId(context,
                    (deviceId) -> {
                        storeTokenAndLogin(loginId, password, deviceId);
                    });
        else
            startLogin(loginId, password, deviceId, loginListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        openUrl("スタート");

        listener.setPageTitle(getPageType(), null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
