/*
 * Shows a promo popup built from a PromoBanner passed in the arguments bundle, and reports the
 * user's choice to the parent fragment. onAttach stores the context, the shared image loader and
 * the parent as GameStartListener. onCreate unpacks the banner, and onCreateDialog builds the
 * views from both, so the fragment lifecycle order is required. Confirm dismisses the dialog and
 * calls onGameStartConfirmed. The close button and the image both cancel it, which reaches
 * onCancel and onGameStartCancelled, and show() keeps one instance per tag.
 */
package app.cart.dialog;

import app.config.LayoutRes;
import app.config.ResourceIds;

import app.image.ImageCacheManager;

import app.product.PromoBanner;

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
 * Popup with a title, an image, text and a confirm button built from a PromoBanner. Cancel and
 * confirm are reported to the fragment from getParentFragment(), which must implement
 * GameStartListener.
 */
public class GameStartDialog extends SafeDialogFragment {

    /**
     * Tag that show() uses when the caller passes null; the duplicate check looks up this same
     * tag.
     */
    private static final String TAG = "t3.G";

    private Context context;

    /**
     * Parent fragment, set in onAttach and read by onConfirmClick and onCancel.
     */
    private GameStartListener listener;

    /**
     * Set in onCreate from the arguments; every text, the image URL and both listener callbacks
     * use it.
     */
    private PromoBanner popup;

    /**
     * Kept as a field so the image's click handler can forward to it; onCreateDialog assigns it.
     */
    private ImageButton closeButton;

    private ImageCacheManager imageLoader;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.imageLoader = ImageCacheManager.getInstance();

        // A null parent or a parent of the wrong type throws here, so a dialog added straight to
        // an activity's FragmentManager fails at attach time rather than at the first click.
        Fragment fragment = getParentFragment();
        if (fragment == null) {
            throw new RuntimeException("parent fragment is unset");
        }
        if (!(fragment instanceof GameStartListener)) {
            throw new RuntimeException(fragment.toString() + " must implement OnStartPopupListener");
        }
        listener = (GameStartListener) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            throw new RuntimeException("arguments is unset");
        }
        // The key must match the one newInstance writes; a missing entry comes back null, fails
        // the instanceof check and throws.
        Serializable _popup = args.getSerializable("game_start_popup");
        if (!(_popup instanceof PromoBanner)) {
            throw new RuntimeException("require serializable type is GameStartPopup");
        }
        popup = (PromoBanner) _popup;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // context was stored in onAttach, which the fragment lifecycle runs before onCreateDialog.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutRes.dialogGameStart);

        String title = popup.getTitle();
        TextView popup_name = dialog.findViewById(ResourceIds.gameStartTitle);
        popup_name.setText(title);

        ImageView imageView = dialog.findViewById(ResourceIds.gameStartImage);
        // Tapping the image cancels the dialog the same way the close button does, through
        // onCloseClick.
        imageView.setOnClickListener(this::onCloseClick);
        // The image starts fully transparent and fades in over 400 ms once the load ends either
        // way; on error it is cleared but still faded in, so the slot shows empty instead of
        // staying invisible.
        imageView.setAlpha(0f);

        String imageUrl = popup.getImageUrl();
        imageLoader.loadStartPopup(imageUrl, new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                imageView.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .start();
            }

            @Override
            public void onError(Exception e) {
                imageView.setImageBitmap(null);
                imageView.animate()
                        .setDuration(400)
                        .alpha(1f)
                        .start();
            }
        });

        String text = popup.getText();
        TextView popup_text = dialog.findViewById(ResourceIds.gameStartText);
        popup_text.setText(text);

        Button confirm = dialog.findViewById(ResourceIds.gameStartButton);
        String linkText = popup.getLinkText();
        confirm.setText(linkText);
        confirm.setOnClickListener(this::onConfirmClick);

        closeButton = dialog.findViewById(ResourceIds.gameStartClose);
        // Uses cancel() rather than dismiss(), so onCancel runs and the listener hears of the
        // cancel.
        closeButton.setOnClickListener(v -> cancelDialog(dialog, v));

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Sets the width to 98% of the screen width in pixels, truncated: a 1080px screen
            // gives 1058.4, set as 1058.
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.98);
            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    private void onCloseClick(View view) {
        // Relies on closeButton, which onCreateDialog assigns before the dialog can take clicks.
        closeButton.callOnClick();
    }

    private static void cancelDialog(Dialog dialog, View v) {
        dialog.cancel();
    }

    private void onConfirmClick(View view) {
        // dismiss() runs before the listener is told of the confirm.
        dismiss();
        // dismiss() does not cancel, so onCancel is not triggered and a confirm never also reports
        // a cancel. The listener is still called when SafeDialogFragment skipped the dismiss
        // because state was saved.
        listener.onGameStartConfirmed(popup);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // A null tag falls back to TAG. Nothing is shown if findFragmentByTag(tag) is non-null or
        // isStateSaved() is true.
        if (tag == null) {
            tag = TAG;
        }
        // Stops a second popup while one with the same tag is already in the manager.
        if (manager.findFragmentByTag(tag) != null) {
            return;
        }
        // show() commits a fragment transaction, which the FragmentManager rejects after state is
        // saved, so the call is dropped instead.
        if (manager.isStateSaved()) {
            return;
        }
        super.show(manager, tag);
    }

    public static GameStartDialog newInstance(PromoBanner popup) {
        Bundle args = new Bundle();
        // Stored as Serializable under the key that onCreate reads back.
        args.putSerializable("game_start_popup", popup);
        GameStartDialog dialog = new GameStartDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public interface GameStartListener {
        void onGameStartCancelled(PromoBanner game);

        void onGameStartConfirmed(PromoBanner game);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // Runs after super.onCancel on every cancel of the dialog, including the close button and
        // the image tap.
        listener.onGameStartCancelled(popup);
    }
}
