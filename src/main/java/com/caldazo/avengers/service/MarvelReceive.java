/*
 * Turns system broadcasts into app actions. A Wi-Fi or Bluetooth state change is reposted on the
 * default EventBus as a power-setting change, while screen off and screen on act only while the
 * saver setting is on. Screen off may clean memory and calls PermissionUtils.toggle with false,
 * screen on calls it with true, and both toggles also need the auto-switch setting.
 */
package com.caldazo.avengers.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.SettingsHelper;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.avengers.utils.PermissionUtils;

import de.greenrobot.event.EventBus;

public class MarvelReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                || intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.POWER_SETTING_CHANGE));
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Memory cleaning and the toggle are checked separately, so either one can run without
            // the other.
            if (SettingsHelper.isSaverOn() && SettingsHelper.isKillProcessEnabled()) {
                AppUtils.cleanMemory(context);
            }
            if (SettingsHelper.isSaverOn() && SettingsHelper.isAutoSwitch()) {
                PermissionUtils.toggle(context, false);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            if (SettingsHelper.isSaverOn() && SettingsHelper.isAutoSwitch()) {
                PermissionUtils.toggle(context, true);
            }
        }
    }
}
