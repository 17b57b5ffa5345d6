package app.cart.dialog;

import androidx.fragment.app.DialogFragment;

public abstract class SafeDialogFragment extends DialogFragment {

    @Override
    public void C4() {
        // super.C4() is skipped whenever S2() is true.
        if (S2()) {
            return;
        }
        super.C4();
    }
}
