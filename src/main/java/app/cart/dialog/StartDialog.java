/*
 * Shows a start popup described by a StartPopup from the arguments bundle, and reports confirm or
 * cancel to the parent fragment as StartPopupListener. onAttach stores the context, the image
 * loader and the listener. onCreate unpacks the popup, and onCreateDialog builds the views, so the
 * lifecycle order matters. Optional parts are collapsed with GONE when their data is missing: each
 * text, the divider, the second image and the confirm button. Confirm dismisses and notifies the
 * listener, while the close button and the first image cancel the dialog, which reaches onCancel.
 */
package app.cart.dialog;

import app.config.LayoutRes;
import app.config.ResourceIds;

import app.image.ImageCacheManager;

import app.product.StartPopup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;

/**
 * Start popup built from a StartPopup. It has up to two texts and two images, and the confirm
 * button appears only for supported targets. The fragment from getParentFragment() must implement
 * StartPopupListener.
 */
public class StartDialog extends SafeDialogFragment {

    /**
     * Fallback tag for show(), and also the key of its duplicate check.
     */
    private static final String TAG = "t3.K";

    private Context context;

    private ImageCacheManager imageLoader;

    /**
     * Set in onCreate; drives every view and both listener callbacks.
     */
    private StartPopup popup;

    private StartPopupListener listener;

    /**
     * Kept as a field so the first image's click handler can forward to it.
     */
    private ImageButton closeButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
        this.imageLoader = ImageCacheManager.getInstance();

        // Throws at attach when there is no parent fragment or the parent is not a
        // StartPopupListener.
        Fragment fragment = getParentFragment();
        if (fragment == null) {
            throw new RuntimeException("parent fragment is unset");
        }
        if (!(fragment instanceof StartPopupListener)) {
            throw new RuntimeException(fragment.toString() + " must implement OnStartPopupListener");
        }
        listener = (StartPopupListener) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            throw new RuntimeException("arguments is unset");
        }
        // The key must match newInstance; a missing entry comes back null and throws.
        Serializable _popup = args.getSerializable("start_popup");
        if (!(_popup instanceof StartPopup)) {
            throw new RuntimeException("require serializable type is StartPopup");
        }
        popup = (StartPopup) _popup;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutRes.dialogStartPopup);
        // regist basic info
        String popup_name_text = popup.getPopupName();
        TextView popup_name = dialog.findViewById(ResourceIds.startPopupName);
        popup_name.setText(popup_name_text);
        // regist image1
        ImageView image1 = dialog.findViewById(ResourceIds.startImage1);
        image1.setOnClickListener(this::onCloseClick);
        // Image1 is always shown and loaded, whatever the URL. It starts transparent and fades in
        // over 400 ms on both outcomes, and is cleared on error.
        image1.setAlpha(0f);
        String start_image1 = popup.getImage1Url();
        imageLoader.loadStartPopup(start_image1, new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                image1.setImageBitmap(bitmap);
                image1.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .start();
            }

            @Override
            public void onError(Exception e) {
                image1.setImageBitmap(null);
                image1.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .start();
            }
        });
        // regist body text1
        String start_text1 = popup.getText1();
        TextView text1 = dialog.findViewById(ResourceIds.startText1);
        // Null and empty are treated alike: the view is collapsed with GONE, so it takes no space.
        if (start_text1 != null && !start_text1.isEmpty()) {
            text1.setVisibility(View.VISIBLE);
            text1.setText(start_text1);
        } else {
            text1.setVisibility(View.GONE);
        }
        // regist body text2
        String start_text2 = popup.getText2();
        TextView text2 = dialog.findViewById(ResourceIds.startText2);
        if (start_text2 != null && !start_text2.isEmpty()) {
            text2.setVisibility(View.VISIBLE);
            text2.setText(start_text2);
        } else {
            text2.setVisibility(View.GONE);
        }
        // divider only when both texts are present
        View divide = dialog.findViewById(ResourceIds.startDivider);
        // For example, text1 set and text2 empty shows only text1, with no divider.
        if (start_text1 != null && !start_text1.isEmpty()
                && start_text2 != null && !start_text2.isEmpty()) {
            divide.setVisibility(View.VISIBLE);
        } else {
            divide.setVisibility(View.GONE);
        }
        // regist image2
        String start_image2 = popup.getImage2Url();
        ImageView image2 = dialog.findViewById(ResourceIds.startImage2);
        // Without a URL, no request is made and the view is collapsed; with one, it fades in as
        // image1 does.
        if (start_image2 != null && !start_image2.isEmpty()) {
            image2.setVisibility(View.VISIBLE);
            image2.setAlpha(0f);
            imageLoader.loadStartPopup(start_image2, new ImageCacheManager.ImageCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    image2.setImageBitmap(bitmap);
                    image2.animate()
                            .setDuration(400)
                            .alpha(1f)
                            .start();
                }

                @Override
                public void onError(Exception e) {
                    image2.setImageBitmap(null);
                    image2.animate()
                            .setDuration(400)
                            .alpha(1f)
                            .start();
                }
            });
        } else {
            image2.setVisibility(View.GONE);
        }
        // check support
        Button confirm = dialog.findViewById(ResourceIds.startButton);
        // An unsupported target hides the button and attaches no listener, so cancelling is the
        // only way out.
        if (popup.isTargetSupported()) {
            confirm.setVisibility(View.VISIBLE);
            String start_link_text = popup.getLinkText();
            confirm.setText(start_link_text);
            confirm.setOnClickListener(this::onConfirmClick);
        } else {
            confirm.setVisibility(View.GONE);
        }
        closeButton = dialog.findViewById(ResourceIds.startClose);
        // cancel() makes onCancel run, which notifies the listener.
        closeButton.setOnClickListener(v -> cancelDialog(dialog, v));

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Sets the width to 98% of the screen width, truncated to int: a 720px screen gives
            // 705.6, set as 705.
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    private void onCloseClick(View view) {
        // Taps on image1 reuse the close button's cancel.
        closeButton.callOnClick();
    }

    private static void cancelDialog(Dialog dialog, View v) {
        dialog.cancel();
    }

    private void onConfirmClick(View view) {
        // dismiss() runs before the listener hears of the confirm.
        dismiss();
        // Called even when SafeDialogFragment skipped the dismiss because state was saved; a
        // confirm reports no cancel.
        listener.onStartPopupConfirmed(popup);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // A null tag falls back to TAG. Nothing is shown if findFragmentByTag(tag) is non-null or
        // isStateSaved() is true.
        if (tag == null) {
            tag = TAG;
        }
        if (manager.findFragmentByTag(tag) != null) {
            // Keeps to one popup per tag.
            return;
        }
        if (manager.isStateSaved()) {
            // Avoids committing the show transaction after state is saved.
            return;
        }
        super.show(manager, tag);
    }

    public static StartDialog newInstance(StartPopup popup) {
        Bundle args = new Bundle();
        args.putSerializable("start_popup", popup);
        StartDialog dialog = new StartDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public interface StartPopupListener {
        void onStartPopupCancelled(StartPopup startPopup);
        void onStartPopupConfirmed(StartPopup startPopup);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // Reports every cancel of the dialog, whether from the close button, from the first image
        // or from any other cancel.
        listener.onStartPopupCancelled(popup);
    }
}
