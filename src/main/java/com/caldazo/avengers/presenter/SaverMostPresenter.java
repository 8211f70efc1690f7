/*
 * Manages the most-saving radio. A tap stores SAVER_MODE_MOST, posts MODE_SWITCH so this radio and
 * the custom one re-read the mode, refreshes the saver mode, and posts POWER_SETTING_CHANGE for
 * the battery labels. bind draws the radio from the stored mode before registering, and unbind
 * unregisters.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.SettingsHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.resources.R;

import de.greenrobot.event.EventBus;

public class SaverMostPresenter extends BasePresenter {

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bind(MarvelModel model) {
        updateSaverMostRadio();
        viewFinder.find(R.id.save_most_radio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is written before MODE_SWITCH is posted, because subscribers read it
                // back through SettingsHelper.getSaverMode.
                BaseApplication.getInstance().getDataManager().put("KEY_SAVER_MODE", "SAVER_MODE_MOST");
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.MODE_SWITCH));
                SettingsHelper.refreshSaverMode();
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.POWER_SETTING_CHANGE));
            }
        });
        EventBus.getDefault().register(this);
    }

    private void updateSaverMostRadio() {
        final String kind = SettingsHelper.getSaverMode();
        // Checked only for "SAVER_MODE_MOST"; any other stored mode unchecks it.
        viewFinder.find(R.id.save_most_radio).setChecked(kind.equals("SAVER_MODE_MOST"));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventBusHelper.EventMessage event) {
        if (event.type == EventBusHelper.Type.MODE_SWITCH) {
            updateSaverMostRadio();
        }
    }
}
