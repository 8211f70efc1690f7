/*
 * Binds three power-saving switches to stored preferences. bind sets each checkbox from
 * SettingsHelper and attaches one shared click listener, which writes the switch's new checked
 * state into PreferenceStore under a key chosen by view id.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.CheckBox;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.data.PreferenceStore;
import com.caldazo.avengers.helper.SettingsHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

/**
 * 电源管家模块 Presenter
 */
public class PowerSaverPresenter extends BasePresenter {
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A CheckBox toggles itself before its OnClickListener runs, so isChecked here is
            // already the new state.
            PreferenceStore store = BaseApplication.getInstance().getDataManager();
            // Ids other than the three switches are ignored; the cast requires each bound view to
            // be a CheckBox.
            if (v.getId() == R.id.kill_process_switch) {
                store.put("AUTO_KILL_PROCESS", ((CheckBox) v).isChecked());
            } else if (v.getId() == R.id.enter_saver_switch) {
                store.put("AUTO_ENTER_SAVER", ((CheckBox) v).isChecked());
            } else if (v.getId() == R.id.close_wifi_switch) {
                store.put("AUTO_CLOSE_WIFI", ((CheckBox) v).isChecked());
            }
        }
    };

    @Override
    protected void bind(final MarvelModel model) {
        // UI Bind
        viewHolder.findView(R.id.kill_process_switch).setChecked(SettingsHelper.isKillProcessEnabled());
        viewHolder.findView(R.id.enter_saver_switch).setChecked(SettingsHelper.isEnterSaverEnabled());
        viewHolder.findView(R.id.close_wifi_switch).setChecked(SettingsHelper.isAutoSwitch());
        //listener
        viewHolder.findView(R.id.kill_process_switch).setClickListener(switchClickListener);
        viewHolder.findView(R.id.enter_saver_switch).setClickListener(switchClickListener);
        viewHolder.findView(R.id.close_wifi_switch).setClickListener(switchClickListener);
    }
}
