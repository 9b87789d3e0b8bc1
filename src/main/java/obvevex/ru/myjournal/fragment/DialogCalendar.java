/*
 * Wraps a DatePickerDialog that opens at a given start date, or at today when none is given, and
 * reports the picked date to its target fragment. onCreateDialog reads the start date from the
 * arguments and takes the request code and listener from the target set with setTargetFragment.
 * onDateSet builds a Calendar from the picked fields and passes it back together with that request
 * code.
 */
package obvevex.ru.myjournal.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DialogCalendar extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String BUNDLE_START_DATE = "start_date";

    private Context mContext;

    private int mRequestCode;

    private Calendar mStartDate;

    private OnDatePickedListener onDatePickedListener;

    public static DialogCalendar newInstance(Calendar startDate) {
        DialogCalendar fragment = new DialogCalendar();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_START_DATE, startDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();

        mRequestCode = getTargetRequestCode();
        mStartDate = (Calendar) getArguments().getSerializable(BUNDLE_START_DATE);
        // The target fragment must implement OnDatePickedListener or this cast throws; with no
        // target the listener is null, and picked dates are ignored.
        onDatePickedListener = (OnDatePickedListener) getTargetFragment();

        Calendar c = mStartDate;
        if (c == null)
            c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(mContext, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The Calendar starts from the current time, so the hour, minute and second are those of
        // the moment of picking, not midnight. The month is 0-based both here and in Calendar, so
        // it is stored unchanged.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, day);

        if (onDatePickedListener != null) {
            onDatePickedListener.onDatePicked(mRequestCode, date);
        }
    }

    public interface OnDatePickedListener {
        void onDatePicked(int requestCode, Calendar date);
    }

}
