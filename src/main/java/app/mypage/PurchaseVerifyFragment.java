package app.mypage;

import app.api.ShopApi;
import app.config.StringRes;
import app.fragment2.AppWebFragment;
import app.fragment2.NoticeStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class PurchaseVerifyFragment extends AppWebFragment {

    // ========== Notice actions ==========

    protected void loadNotices(List<String> noticeIds, Runnable onSuccess, Runnable onFailure) {
        // An empty list returns without running either callback.
        if (noticeIds.isEmpty()) return;

        setNoticeRead(noticeIds, new ShopApi.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                NoticeStore.getInstance().setLoaded(true);
                // Marks NoticeStore loaded, then reloads notices and passes both callbacks
                // through.
                PurchaseVerifyFragment.this.loadNoticesThen(onSuccess, onFailure);
            }

            @Override
            public void onFailure(String message) {
                createAlertDialog(getStringResource(StringRes.noticeErrorTitle),
                        getStringResource(StringRes.noticeErrorMessage));
                onFailure.run();
            }
        });
    }

    // ========== Verify actions ==========

    protected void verifyItem(String noticeId) {
        // One-element list built as an anonymous ArrayList subclass.
        ArrayList<String> noticeIds = new ArrayList<String>() {
            {
                add(noticeId);
            }
        };
        // Both outcomes are ignored.
        loadNotices(noticeIds, () -> noopSuccess(), () -> noopFailure());
    }

    private static void noopSuccess() {
    }

    private static void noopFailure() {
    }
}
