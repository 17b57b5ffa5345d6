package app.cart.dialog;

import androidx.fragment.app.DialogFragment;

public abstract class SafeDialogFragment extends DialogFragment {

    @Override
    public void dismiss() {
        // super.dismiss() is skipped whenever isStateSaved() is true.
        if (isStateSaved()) {
            return;
        }
        super.dismiss();
    }
}
