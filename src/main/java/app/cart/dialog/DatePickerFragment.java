/*
 * Date picker dialog fragment whose fields are filled in the fragment lifecycle order: onAttach
 * takes the context and the parent fragment as listener, onCreate reads the Calendar from the
 * arguments, and onCreateDialog builds the dialog from both. Creating it through newInstance is
 * required, since onCreate throws without the "calendar" argument.
 */
package app.cart.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A date picker seeded from the Calendar in the arguments. The chosen date goes straight to the
 * fragment from getParentFragment(), which must implement OnDateSetListener. The counterpart of
 * TimePickerFragment.
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * Default tag, also used to detect an already shown picker.
     */
    private static final String TAG = "DatePickerFragment";

    /**
     * Kept from onAttach and used only to build the dialog.
     */
    private Context context;

    private DatePickerDialog.OnDateSetListener listener;

    /**
     * Only read for its initial year, month and day; the picker does not write back to it.
     */
    private Calendar calendar;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // MONTH is zero-based in both Calendar and DatePickerDialog.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(context, listener, year, month, dayOfMonth);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // A null tag falls back to TAG. Nothing is shown if findFragmentByTag(tag) is non-null or
        // isStateSaved() is true.
        if (tag == null) {
            tag = TAG;
        }
        if (manager.findFragmentByTag(tag) != null) {
            return;
        }
        if (manager.isStateSaved()) {
            return;
        }
        super.show(manager, tag);
    }

    /**
     * The key "calendar" must match the one read in onCreate; the arguments are restored with the
     * fragment, so the Calendar survives recreation.
     */
    public static DatePickerFragment newInstance(Calendar calendar) {
        Bundle args = new Bundle();
        args.putSerializable("calendar", calendar);
        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
        // Non-null only when shown with the parent fragment's child fragment manager; otherwise
        // attaching throws.
        Fragment fragment = getParentFragment();
        if (fragment == null) {
            throw new RuntimeException("parent fragment is unset");
        }
        if (!(fragment instanceof DatePickerDialog.OnDateSetListener)) {
            throw new RuntimeException(fragment.toString() + " must implement OnDateSetListener");
        }
        // Receives onDateSet directly from the dialog, with a zero-based month.
        listener = (DatePickerDialog.OnDateSetListener) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            throw new RuntimeException("arguments is unset");
        }
        Serializable _calendar = args.getSerializable("calendar");
        if (!(_calendar instanceof Calendar)) {
            throw new RuntimeException("require serializable type is Calendar");
        }
        calendar = (Calendar) _calendar;
    }
}
