/*
 * Opens a TimePickerDialog in 24-hour mode at the hour and minute of a Calendar passed in the
 * arguments. onAttach stores the context and the parent fragment as the OnTimeSetListener, and
 * onCreate reads the Calendar. onCreateDialog then hands both to the platform dialog, so the
 * chosen time goes straight to the parent with no handling here. show() skips duplicates by tag
 * and does nothing once state is saved.
 */
package app.cart.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A 24-hour time picker seeded from the Calendar in the arguments. The chosen time goes straight
 * to the fragment from getParentFragment(), which must implement OnTimeSetListener.
 */
public class TimePickerFragment extends DialogFragment {

    /**
     * Fallback tag for show().
     */
    private static final String TAG = "t3.L";

    private Context context;

    private TimePickerDialog.OnTimeSetListener listener;

    private Calendar calendar;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // true selects the 24-hour display, and a Calendar at 14:05 opens the picker at 14:05. The
        // Calendar is only read here and is not updated with the chosen time.
        return new TimePickerDialog(context, listener, hour, minute, true);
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

    public static TimePickerFragment newInstance(Calendar calendar) {
        Bundle args = new Bundle();
        args.putSerializable("calendar", calendar);
        TimePickerFragment dialog = new TimePickerFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
        Fragment fragment = getParentFragment();
        // A null parent, or one that is not an OnTimeSetListener, throws at attach.
        if (fragment == null) {
            throw new RuntimeException("parent fragment is unset");
        }
        if (!(fragment instanceof TimePickerDialog.OnTimeSetListener)) {
            throw new RuntimeException(fragment.toString() + " must implement OnTimeSetListener");
        }
        listener = (TimePickerDialog.OnTimeSetListener) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            throw new RuntimeException("arguments is unset");
        }
        // A missing key gives null, which fails the type check and throws.
        Serializable _calendar = args.getSerializable("calendar");
        if (!(_calendar instanceof Calendar)) {
            throw new RuntimeException("require serializable type is Calendar");
        }
        calendar = (Calendar) _calendar;
    }
}
