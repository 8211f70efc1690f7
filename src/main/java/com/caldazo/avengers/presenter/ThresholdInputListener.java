/*
 * Handles the buttons of the threshold input dialog owned by a WarningOptionListener. The negative
 * button only closes the dialog. Any other button parses the text as whole degrees and checks it
 * against the allowed range. It then saves the value under the CPU or battery key chosen by
 * viewId, updates that row's label and closes the dialog.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.Toast;

import com.caldazo.avengers.data.PreferenceStore;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.resource.values.ResId;
import com.caldazo.resource.values.ResString;

class ThresholdInputListener implements View.OnClickListener {

    ThresholdInputListener(WarningOptionListener listener, int viewId, PreferenceStore dataManager) {
        this.listener = listener;
        this.viewId = viewId;
        this.dataManager = dataManager;
    }

    /**
     * Gives access to the shared dialog and, through its presenter, to the settings views.
     */
    final WarningOptionListener listener;
    final int viewId;
    final PreferenceStore dataManager;

    @Override
    public void onClick(View v) {
        if (v.getId() == ResId.input_button_negative) {
            listener.thresholdDialog.dismiss();
        } else {
            // Empty or non-numeric text leaves value at 0, which the range check rejects; for
            // example, "" gives 0, and 0 < 30.
            int value = 0;
            try {
                value = Integer.valueOf(listener.thresholdDialog.getText());
            } catch (NumberFormatException ignored) {
            }
            // Only thresholds between 30 and 80 degrees are accepted; the dialog stays open otherwise.
            if ((value < 30) || (value > 80)) {
                Toast.makeText(v.getContext(), ResString.set_warning_range_C, Toast.LENGTH_LONG).show();
                return;
            }
            // Any viewId other than threshold_cpu is treated as the battery row.
            if (viewId == ResId.threshold_cpu) {
                dataManager.put("KEY_WARNING_CPU", value);
                listener.presenter.viewHolder.find(ResId.threshold_cpu).setText(FormatUtils.formatTemperature(value));
            } else {
                dataManager.put("KEY_WARNING_BAT", value);
                listener.presenter.viewHolder.find(ResId.threshold_bat).setText(FormatUtils.formatTemperature(value));
            }
            listener.thresholdDialog.dismiss();
        }
    }
}
