/*
 * Wraps an inflated TimePicker in an AlertDialog with OK and Cancel buttons, in 24-hour mode, and
 * seeds it from the time_hour and time_minute arguments. The caller passes both arguments and sets
 * the listener. OK reports the picker's hour and minute; Cancel only dismisses the dialog. The
 * listener lives in a plain field and is not saved with the dialog's state.
 */
package com.caldazo.avengers.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TimePicker;

import com.caldazo.avengers.R;

/**
 * A 24-hour time picker dialog that starts at the "time_hour" and "time_minute" arguments and
 * reports the chosen time on OK.
 */
public class TimePickerFragment extends DialogFragment {

    /**
     * Receives the hour (0 to 23) and the minute (0 to 59) as the picker reports them.
     */
    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    private OnTimeSetListener listener;

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_time_picker, null);
        // Declared final so that the OK click listener can read the picker.
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        // setHour/getHour replace these only from Marshmallow on.
        timePicker.setCurrentHour(getArguments().getInt("time_hour"));
        timePicker.setCurrentMinute(getArguments().getInt("time_minute"));
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A dialog recreated by the system has lost its listener.
                        if (listener != null) {
                            // Read at click time, so the time reported is the last one the user
                            // set.
                            listener.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
