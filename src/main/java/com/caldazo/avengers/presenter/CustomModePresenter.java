/*
 * Edits the custom saver mode through a selecting radio, three checkboxes, start and end time
 * pickers, and three three-position switchers for brightness, sleep and volume. bind fills every
 * control from SettingsHelper and attaches the listeners. Each change writes its PreferenceStore
 * key, calls SettingsHelper.refreshCustomMode, and posts POWER_SETTING_CHANGE so
 * BatterySaverPresenter refreshes its time labels. Selecting the radio also writes KEY_SAVER_MODE
 * and posts MODE_SWITCH, which this class and SaverMostPresenter both handle by re-reading the
 * mode and checking their own radio.
 */
package com.caldazo.avengers.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.data.PreferenceStore;
import com.caldazo.avengers.fragment.TimePickerFragment;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.helper.SettingsHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.ThreeSwitcher;
import com.caldazo.resources.R;

import de.greenrobot.event.EventBus;

public class CustomModePresenter extends BasePresenter {

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bind(MarvelModel model) {
        // The radio state comes from the stored mode, not from earlier view state, so it is
        // correct after a rebind.
        updateSaverRadio();

        // A single listener serves all six views and branches on the view id.
        viewFinder.find(R.id.save_custom_radio).setOnClickListener(clickListener);
        viewFinder.find(R.id.wifi_switch).setOnClickListener(clickListener);
        viewFinder.find(R.id.bluetooth_switch).setOnClickListener(clickListener);
        viewFinder.find(R.id.haptic_switch).setOnClickListener(clickListener);
        viewFinder.find(R.id.time_start).setOnClickListener(clickListener);
        viewFinder.find(R.id.time_end).setOnClickListener(clickListener);

        // Begin and end times are stored as minutes since midnight. formatDuration turns them into
        // display text.
        viewFinder.find(R.id.time_start).setText(FormatUtils.formatDuration(SettingsHelper.getCustomBegin()));
        viewFinder.find(R.id.time_end).setText(FormatUtils.formatDuration(SettingsHelper.getCustomEnd()));
        // Checkbox states come from stored values; clicks later write each box's new checked state
        // back.
        viewFinder.find(R.id.wifi_switch).setChecked(SettingsHelper.isCustomWifi());
        viewFinder.find(R.id.bluetooth_switch).setChecked(SettingsHelper.isCustomBluetooth());
        viewFinder.find(R.id.haptic_switch).setChecked(SettingsHelper.isCustomHaptic());

        // Each init method sets the switcher's position first and only then attaches its listener.
        initBrightnessSwitch();
        initSleepSwitch();
        initVolumeSwitch();

        // Register only after the views are filled. Each bind must be paired with unbind,
        // because EventBus throws when the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    /**
     * The radio is checked only when the stored mode equals "SAVER_MODE_CUSTOM"; any other mode
     * unchecks it, which is how choosing the most-saving radio clears this one.
     */
    private void updateSaverRadio() {
        final String kind = SettingsHelper.getSaverMode();
        viewFinder.find(R.id.save_custom_radio).setChecked(kind.equals("SAVER_MODE_CUSTOM"));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Held in a final local so the time picker callbacks can write to it later.
            final PreferenceStore store = BaseApplication.getInstance().getDataManager();
            if (v.getId() == R.id.save_custom_radio) {
                // Falls through to the refreshCustomMode call and the POWER_SETTING_CHANGE post at
                // the end of onClick.
                store.put("KEY_SAVER_MODE", "SAVER_MODE_CUSTOM");
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.MODE_SWITCH));
            } else if (v.getId() == R.id.wifi_switch) {
                // A CheckBox toggles before its click listener runs, so isChecked gives the new
                // state that gets stored.
                store.put("MODE_CUSTOM_WIFI", ((CheckBox) v).isChecked());
            } else if (v.getId() == R.id.bluetooth_switch) {
                store.put("MODE_CUSTOM_BLUETOOTH", ((CheckBox) v).isChecked());
            } else if (v.getId() == R.id.haptic_switch) {
                store.put("MODE_CUSTOM_HAPTIC", ((CheckBox) v).isChecked());
            } else if (v.getId() == R.id.time_start) {
                final int startTime = SettingsHelper.getCustomBegin();
                // Splits minutes since midnight into hour and minute: 1350 gives hour 22 and
                // minute 1350 - 1320 = 30.
                int timeHour = startTime / 60;
                TimePickerFragment startPickerView = new TimePickerFragment();

                Bundle args = new Bundle();
                args.putInt("time_hour", timeHour);
                args.putInt("time_minute", startTime - timeHour * 60);
                startPickerView.setArguments(args);
                startPickerView.setOnTimeSetListener(new TimePickerFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // Stored back as minutes since midnight: 7:15 gives 7 * 60 + 15 = 435.
                        store.put("MODE_CUSTOM_BEGIN", hour * 60 + minute);
                        // The label is re-read from SettingsHelper after the write rather than
                        // built from hour and minute.
                        viewFinder.find(R.id.time_start).setText(FormatUtils.formatDuration(SettingsHelper.getCustomBegin()));
                        SettingsHelper.refreshCustomMode();
                        EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.POWER_SETTING_CHANGE));
                    }
                });
                startPickerView.show(BaseApplication.getInstance().getActivity().getSupportFragmentManager(), "StartTimePicker");
                // Returns early, so the refresh and event at the end of onClick are skipped;
                // onTimeSet sends them only once a time is actually picked.
                return;
            } else if (v.getId() == R.id.time_end) {
                final int endTime = SettingsHelper.getCustomEnd();
                // Same split as for the start time: 480 gives 8 and 0.
                int timeHour = endTime / 60;
                TimePickerFragment endPickerView = new TimePickerFragment();

                Bundle args = new Bundle();
                args.putInt("time_hour", timeHour);
                args.putInt("time_minute", endTime - timeHour * 60);
                endPickerView.setArguments(args);
                endPickerView.setOnTimeSetListener(new TimePickerFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        store.put("MODE_CUSTOM_END", hour * 60 + minute);
                        viewFinder.find(R.id.time_end).setText(FormatUtils.formatDuration(SettingsHelper.getCustomEnd()));
                        SettingsHelper.refreshCustomMode();
                        EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.POWER_SETTING_CHANGE));
                    }
                });
                endPickerView.show(BaseApplication.getInstance().getActivity().getSupportFragmentManager(), "EndTimePicker");
                return;
            }
            // Reached only from the radio and the three checkboxes.
            SettingsHelper.refreshCustomMode();
            EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.POWER_SETTING_CHANGE));
        }
    };

    private void initBrightnessSwitch() {
        ThreeSwitcher brightSwitch = (ThreeSwitcher) viewFinder.find(R.id.brightness_switch).getView();
        // Only 20, 50 and 80 map to positions; any other stored value leaves the switcher at
        // whatever position it already had.
        switch (SettingsHelper.getCustomBright()) {
            case 20:
                brightSwitch.setPosition(ThreeSwitcher.Position.LEFT);
                break;
            case 50:
                brightSwitch.setPosition(ThreeSwitcher.Position.MIDDLE);
                break;
            case 80:
                brightSwitch.setPosition(ThreeSwitcher.Position.RIGHT);
                break;

        }
        brightSwitch.setOnStateChangeListener(new ThreeSwitcher.OnStateChangeListener() {
            @Override
            public void onStateChange(ThreeSwitcher.Position position) {
                PreferenceStore store = BaseApplication.getInstance().getDataManager();
                // Inverse of the mapping above, so LEFT writes 20, and 20 reads back as LEFT on
                // the next bind.
                switch (position) {
                    case LEFT:
                        store.put("MODE_CUSTOM_BRIGHT", 20);
                        break;
                    case MIDDLE:
                        store.put("MODE_CUSTOM_BRIGHT", 50);
                        break;
                    case RIGHT:
                        store.put("MODE_CUSTOM_BRIGHT", 80);
                        break;
                }
                SettingsHelper.refreshCustomMode();
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.POWER_SETTING_CHANGE));
            }
        });
    }

    private void initSleepSwitch() {
        ThreeSwitcher sleepSwitch = (ThreeSwitcher) viewFinder.find(R.id.sleep_switch).getView();
        // Sleep values 15, 30 and 60 map to left, middle and right; any other value leaves the
        // position unchanged.
        switch (SettingsHelper.getCustomSleep()) {
            case 15:
                sleepSwitch.setPosition(ThreeSwitcher.Position.LEFT);
                break;
            case 30:
                sleepSwitch.setPosition(ThreeSwitcher.Position.MIDDLE);
                break;
            case 60:
                sleepSwitch.setPosition(ThreeSwitcher.Position.RIGHT);
                break;
        }
        sleepSwitch.setOnStateChangeListener(new ThreeSwitcher.OnStateChangeListener() {
            @Override
            public void onStateChange(ThreeSwitcher.Position position) {
                PreferenceStore store = BaseApplication.getInstance().getDataManager();
                switch (position) {
                    case LEFT:
                        store.put("MODE_CUSTOM_SLEEP", 15);
                        break;
                    case MIDDLE:
                        store.put("MODE_CUSTOM_SLEEP", 30);
                        break;
                    case RIGHT:
                        store.put("MODE_CUSTOM_SLEEP", 60);
                        break;
                }
                SettingsHelper.refreshCustomMode();
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.POWER_SETTING_CHANGE));
            }
        });
    }

    private void initVolumeSwitch() {
        ThreeSwitcher volumeSwitch = (ThreeSwitcher) viewFinder.find(R.id.volume_switch).getView();
        // Volume 0, 50 and 100 map to left, middle and right; 0 is a valid stored value here and
        // selects LEFT.
        switch (SettingsHelper.getCustomVolume()) {
            case 0:
                volumeSwitch.setPosition(ThreeSwitcher.Position.LEFT);
                break;
            case 50:
                volumeSwitch.setPosition(ThreeSwitcher.Position.MIDDLE);
                break;
            case 100:
                volumeSwitch.setPosition(ThreeSwitcher.Position.RIGHT);
                break;
        }
        volumeSwitch.setOnStateChangeListener(new ThreeSwitcher.OnStateChangeListener() {
            @Override
            public void onStateChange(ThreeSwitcher.Position position) {
                PreferenceStore store = BaseApplication.getInstance().getDataManager();
                switch (position) {
                    case LEFT:
                        store.put("MODE_CUSTOM_VOLUME", 0);
                        break;
                    case MIDDLE:
                        store.put("MODE_CUSTOM_VOLUME", 50);
                        break;
                    case RIGHT:
                        store.put("MODE_CUSTOM_VOLUME", 100);
                        break;
                }
                SettingsHelper.refreshCustomMode();
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.POWER_SETTING_CHANGE));
            }
        });
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventBusHelper.EventMessage event) {
        // Only MODE_SWITCH is handled; every other event type is ignored.
        if (event.type == EventBusHelper.Type.MODE_SWITCH) {
            updateSaverRadio();
        }
    }
}
