/*
 * Shows the off_mark view while the saver is off and hides it while the saver is on, re-reading
 * the flag on each SAVE_SWITCH event posted by BatterySaverPresenter.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.SettingsHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.resources.R;

import de.greenrobot.event.EventBus;

public class OffMarkPresenter extends BasePresenter {
    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bind(MarvelModel model) {
        updateOffMark();
        EventBus.getDefault().register(this);
        // Setting even an empty click listener makes the view clickable, so taps on the mark are
        // consumed here and do nothing.
        viewFinder.find(R.id.off_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void updateOffMark() {
        final boolean enabled = SettingsHelper.isSaverOn();
        viewFinder.find(R.id.off_mark).setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventBusHelper.EventMessage event) {
        if (event.type == EventBusHelper.Type.SAVE_SWITCH) {
            updateOffMark();
        }
    }
}
