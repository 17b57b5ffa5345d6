/*
 * Full-screen, non-cancelable dialog listing the coupon campaigns from a CouponCampaignResponse
 * that newInstance stores in the arguments. Link taps from CouponAdapter and the coupon-page
 * button are handed to the parent fragment, which must implement UrlNavigator or onAttach throws.
 * Acquire taps call MemberApi.publishCoupon, and the outcome is shown in a separate AlertDialog
 * built by showMessage, with known error codes mapped to string resources.
 */
package app.cart.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.MemberApi;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.RunwayChannelApp;

import java.util.Locale;

import app.config.ApiEndpoints;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;

import app.product.CouponCampaignResponse;
import adapter.CouponAdapter;

public class CouponDialog extends SafeDialogFragment implements CouponAdapter.CouponItemListener {
    /**
     * Parent fragment as navigator, set in onAttach; every URL this dialog opens goes through it.
     */
    private UrlNavigator parentDialog;
    /**
     * Campaign data read in onCreate; it stays null when no arguments were set, and onCreateDialog
     * reads it directly.
     */
    private CouponCampaignResponse coupons;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null)
            throw new RuntimeException("parent fragment is unset");
        if (!(parentFragment instanceof UrlNavigator))
            throw new RuntimeException(parentFragment.toString() + " must implement UrlNavigator");

        parentDialog = (UrlNavigator) parentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the key that newInstance writes; the cast expects that key to hold a
        // CouponCampaignResponse.
        Bundle args = getArguments();
        if (args != null) {
            coupons = (CouponCampaignResponse) args.getSerializable("couponItems");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity == null) {
            // Without an activity there is nothing to inflate from, so the parent class's dialog
            // is returned instead.
            return super.onCreateDialog(savedInstanceState);
        }

        // The back key and outside taps no longer dismiss; only the close icon and the root view
        // do.
        setCancelable(false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(LayoutRes.dialogCoupon, null);

        ImageView buttonClose = view.findViewById(ResourceIds.couponDialogClose);
        buttonClose.setOnClickListener(v -> onCloseClicked(v));

        View contentCloseButton = view.findViewById(ResourceIds.couponDialogRoot);
        contentCloseButton.setOnClickListener(v -> onCancelClicked(v));

        TextView couponCountTextView = view.findViewById(ResourceIds.couponDialogCount);
        // The count is formatted with Locale.JAPAN, so 3 campaigns give "対象クーポン：3件".
        couponCountTextView.setText(String.format(Locale.JAPAN, "対象クーポン：%d件", coupons.getCampaignCount()));

        RecyclerView recyclerView = view.findViewById(ResourceIds.couponDialogList);
        CouponAdapter recyclerViewAdapter = new CouponAdapter(coupons.getCampaigns(), this);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(activity);
        // A fixed size tells RecyclerView that adapter content changes do not change the list's
        // own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setAdapter(recyclerViewAdapter);

        Button buttonCoupon = view.findViewById(ResourceIds.couponDialogButton);
        buttonCoupon.setOnClickListener(v -> openCouponPage(v));

        builder.setView(view);
        Dialog dialog = builder.create();
        // Same transparent, full-window treatment as BaseProductDialog, so the inflated layout
        // covers the screen.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }

    @Override
    public void onCouponLinkClicked(String url) {
        parentDialog.navigateTo(url);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void openCouponPage(View v) {
        // Fixed coupon path appended to ApiEndpoints.urlWebStore and opened through the parent.
        parentDialog.navigateTo(ApiEndpoints.urlWebStore + "/cts/coupon/");
    }

    @Override
    public void onCouponAcquireClicked(String campaignId) {
        // Shows one message per outcome: a fixed success text, a string resource for each of E021
        // to E026, and a generic failure text for a null or any other error code. Neither the
        // description nor the coupon name is shown.
        MemberApi.publishCoupon(campaignId, new MemberApi.ApiCallback() {
            @Override
            public void onError(String errorCode, String description) {
                if (errorCode == null) {
                    showMessage("Style Hub", "クーポンの発行に失敗しました");
                    return;
                }

                switch (errorCode){
                    case "E021":
                        showMessage("Style Hub", RunwayChannelApp.getAppResources().getString(StringRes.couponErrorE021));
                        break;
                    case "E022":
                        showMessage("Style Hub", RunwayChannelApp.getAppResources().getString(StringRes.couponErrorE022));
                        break;
                    case "E023":
                        showMessage("Style Hub", RunwayChannelApp.getAppResources().getString(StringRes.couponErrorE023));
                        break;
                    case "E024":
                        showMessage("Style Hub", RunwayChannelApp.getAppResources().getString(StringRes.couponErrorE024));
                        break;
                    case "E025":
                        showMessage("Style Hub", RunwayChannelApp.getAppResources().getString(StringRes.couponErrorE025));
                        break;
                    case "E026":
                        showMessage("Style Hub", RunwayChannelApp.getAppResources().getString(StringRes.couponErrorE026));
                        break;
                    default: showMessage("Style Hub", "クーポンの発行に失敗しました");
                }
            }

            @Override
            public void onSuccess(String couponName) {
                showMessage("Style Hub", "クーポンを獲得しました。");
            }
        });
    }

    public static CouponDialog newInstance(CouponCampaignResponse args) {
        CouponDialog fragment = new CouponDialog();
        // Serializable object
        Bundle bundle = new Bundle();
        bundle.putSerializable("couponItems", args);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Builds and shows a non-cancelable alert on the hosting activity, which is cast to
     * MainActivity; returns null without showing anything when detached. The OK button only closes
     * the alert.
     */
    public androidx.appcompat.app.AlertDialog showMessage(String title, String message) {
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity == null) {
            return null;
        }

        return new androidx.appcompat.app.AlertDialog.Builder(mainActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .setCancelable(false)
                .show();
    }

    /**
     * Implemented by the parent fragment to open a URL on this dialog's behalf.
     */
    public interface UrlNavigator {
        void navigateTo(String url);
    }

}
