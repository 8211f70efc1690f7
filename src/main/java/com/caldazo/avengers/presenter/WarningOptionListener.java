/*
 * Handles the temperature-warning controls of a SettingPresenter: the on/off switch, three
 * duration radios and the two threshold rows. Each choice is written straight to the preference
 * store, and the panel and radios are updated through the presenter's viewHolder. Both threshold
 * rows share one input dialog, created on first use, and a ThresholdInputListener handles its
 * buttons.
 */
package com.caldazo.avengers.presenter;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.data.PreferenceStore;
import com.caldazo.resource.values.ResId;
import com.caldazo.resource.values.ResLayout;
import com.caldazo.resource.values.ResString;
import com.caldazo.walkr.view.ExpandableLayout;
import com.caldazo.walkr.view.InputDialog;

class WarningOptionListener implements View.OnClickListener {

    WarningOptionListener(SettingPresenter presenter) {
        this.presenter = presenter;
    }

    final SettingPresenter presenter;
    /**
     * Package-visible because ThresholdInputListener reads its text and dismisses it.
     */
    InputDialog thresholdDialog;

    @Override
    public void onClick(View v) {
        PreferenceStore dataManager = BaseApplication.getInstance().getDataManager();
        int id = v.getId();
        if (id == ResId.switch_warning) {
            // Unlike the floating switches, this one needs no overlay permission and posts no
            // event; only the stored flag and the panel change.
            boolean checked = ((CheckBox) v).isChecked();
            dataManager.put("KEY_WARNING_SWITCH", checked);
            ExpandableLayout expandableLayout = ((ExpandableLayout) presenter.viewHolder.find(ResId.warning_container).getView());
            if (checked) {
                expandableLayout.expand();
            } else {
                expandableLayout.collapse();
            }
        } else if (id == ResId.radiao_5) {
            presenter.viewHolder.select(ResId.radiao_5).setChecked(true);
            presenter.viewHolder.select(ResId.radiao_10).setChecked(false);
            presenter.viewHolder.select(ResId.radiao_15).setChecked(false);
            // 5 * 60 * 1000 = 300000 ms, the value bind checks for radiao_5.
            dataManager.put("KEY_WARNING_DURATION", 5 * 60 * 1000);
        } else if (id == ResId.radiao_10) {
            presenter.viewHolder.select(ResId.radiao_5).setChecked(false);
            presenter.viewHolder.select(ResId.radiao_10).setChecked(true);
            presenter.viewHolder.select(ResId.radiao_15).setChecked(false);
            // 10 * 60 * 1000 = 600000 ms, the value bind checks for radiao_10.
            dataManager.put("KEY_WARNING_DURATION", 10 * 60 * 1000);
        } else if (id == ResId.radiao_15) {
            presenter.viewHolder.select(ResId.radiao_5).setChecked(false);
            presenter.viewHolder.select(ResId.radiao_10).setChecked(false);
            presenter.viewHolder.select(ResId.radiao_15).setChecked(true);
            // 15 * 60 * 1000 = 900000 ms, the value bind checks for radiao_15.
            dataManager.put("KEY_WARNING_DURATION", 15 * 60 * 1000);
        } else if (id == ResId.threshold_cpu || id == ResId.threshold_bat) {
            if (thresholdDialog == null) {
                // The dialog takes its context from the presenter's root view on first creation
                // and is then reused for both rows.
                thresholdDialog = new InputDialog(presenter.rootView.getContext(), ResLayout.dialog_input);
                thresholdDialog.setTitle(ResString.set_warning_range_C);
                thresholdDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // The listener is replaced on every open so that it carries the id of the tapped row.
            // The text is cleared so that an earlier entry does not show.
            thresholdDialog.setListener(new ThresholdInputListener(this, id, dataManager));
            thresholdDialog.setText("");
            thresholdDialog.show();
        }
    }
}
