/*
 * Shows battery status, health, plug type, voltage, temperature and level, plus toggles for Wi-Fi,
 * Bluetooth, auto brightness and rotation and shortcuts to app info and Wi-Fi settings. bind
 * stores the application context, sets the toggle icons and click handlers, fills the status
 * fields from the model and registers a battery listener; unbind removes that listener. All six
 * setting items share one click listener. It first checks the write-settings permission and, if
 * that is missing, shows a dialog that can open PermissionActivity. Only when the permission is
 * present does it act on the clicked view's id.
 */
package com.caldazo.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.BatteryManager.BatteryListener;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.model.MarvelModel.BatteryInfo;
import com.caldazo.avengers.utils.PermissionUtils;
import com.caldazo.res.R;
import com.caldazo.walkr.view.AlertDialogView;

/**
 * 电池状态信息模块 Presenter
 */

public class BatteryStatusPresenter extends BasePresenter {

    /**
     * Assigned in bind before bindSettingItems reads it, and null until then; the click listener
     * and toggle helpers all use it.
     */
    private Context context;

    // 电池状态更新回调
    private BatteryListener batteryListener = new BatteryListener() {
        @Override
        public void onBatteryUpdate(BatteryInfo batteryInfo) {
            // Writes the same six fields with the same formatters as bind, so a new field has to
            // be added in both places.
            viewHolder.find(R.id.status_value).setText(FormatUtils.batteryStatusText(batteryInfo.status));
            viewHolder.find(R.id.health_value).setText(FormatUtils.batteryHealthText(batteryInfo.health));
            viewHolder.find(R.id.plug_value).setText(FormatUtils.batteryPlugText(batteryInfo.plugType));
            viewHolder.find(R.id.voltage_value).setText(FormatUtils.formatMillivolts(batteryInfo.voltage));
            viewHolder.find(R.id.temp_value).setText(FormatUtils.formatTemperature((long) batteryInfo.temperature));
            viewHolder.find(R.id.level_value).setText(String.valueOf((int) (batteryInfo.level * 100)) + "%");
        }

        @Override
        public void onBatteryRemove(BatteryInfo batteryInfo) {
        }
    };

    // 系统设置项点击监听
    private View.OnClickListener settingClickListener = new View.OnClickListener() {

        // Created lazily on the first blocked click and reused afterwards, so repeated clicks show
        // one instance instead of building a new dialog each time.
        private AlertDialogView dialog;

        @Override
        public void onClick(View view) {
            // The check runs before the id dispatch, so without write-settings permission none of
            // the six items acts, including the two that only open screens.
            if (!PermissionUtils.canWriteSettings(context)) {
                if (dialog == null) {
                    dialog = new AlertDialogView(BaseApplication.getInstance().getActivity(), R.layout.dialog_default, false);
                    // Touching outside the dialog does not close it, so the user must press a
                    // button.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContent(R.string.bat_setting_permission);
                    dialog.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the positive button opens PermissionActivity, but any button
                            // press reaches the dismiss below.
                            if (view.getId() == R.id.alert_button_positive) {
                                Context context = viewHolder.getContext();
                                Intent permissionIntent = new Intent(context, PermissionActivity.class);
                                // The Settings write-settings action string is passed under
                                // "permission_name" for PermissionActivity to read.
                                permissionIntent.putExtra("permission_name", Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                context.startActivity(permissionIntent);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                dialog.show();
                // Returning here stops a blocked click from falling through and toggling anything.
                return;
            }
            if (view.getId() == R.id.setting_info) {
                PermissionUtils.openAppInfo(context);
            } else if (view.getId() == R.id.setting_wifiset) {
                PermissionUtils.openWifiSettings(context);
            } else if (view.getId() == R.id.setting_wifi) {
                // Each toggle reads the current system state, sets the opposite, and updates the
                // icon to the requested state without re-reading it afterwards.
                if (PermissionUtils.isWifiEnabled(context)) {
                    PermissionUtils.setWifiEnabled(context, false);
                    viewHolder.find(R.id.setting_wifi).setStateRes(R.drawable.setting_wifi_off);
                } else {
                    PermissionUtils.setWifiEnabled(context, true);
                    viewHolder.find(R.id.setting_wifi).setStateRes(R.drawable.setting_wifi_on);
                }
            } else if (view.getId() == R.id.setting_bluetooth) {
                if (PermissionUtils.isBluetoothEnabled(context)) {
                    PermissionUtils.setBluetoothEnabled(context, false);
                    viewHolder.find(R.id.setting_bluetooth).setStateRes(R.drawable.setting_bluetooth_off);
                } else {
                    PermissionUtils.setBluetoothEnabled(context, true);
                    viewHolder.find(R.id.setting_bluetooth).setStateRes(R.drawable.setting_bluetooth_on);
                }
            } else if (view.getId() == R.id.setting_auto) {
                if (PermissionUtils.isAutoBrightnessEnabled(context)) {
                    PermissionUtils.setAutoBrightness(context, false);
                    viewHolder.find(R.id.setting_auto).setStateRes(R.drawable.setting_auto_off);
                } else {
                    PermissionUtils.setAutoBrightness(context, true);
                    viewHolder.find(R.id.setting_auto).setStateRes(R.drawable.setting_auto_on);
                }
            } else if (view.getId() == R.id.setting_rotation) {
                if (PermissionUtils.isRotationEnabled(context)) {
                    PermissionUtils.setRotationEnabled(context, false);
                    viewHolder.find(R.id.setting_rotation).setStateRes(R.drawable.setting_rotation_off);
                } else {
                    PermissionUtils.setRotationEnabled(context, true);
                    viewHolder.find(R.id.setting_rotation).setStateRes(R.drawable.setting_rotation_on);
                }
            }
        }
    };

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getBatteryManager().unregister(batteryListener);
    }

    @Override
    protected void bind(final MarvelModel model) {
        // The application context, not an activity, is used for the settings reads and writes made
        // by the toggles.
        context = BaseApplication.getInstance().getApplicationContext();

        // 高级设置视图
        bindSettingItems();

        // This initial fill mirrors onBatteryUpdate so the panel shows data before the first
        // update arrives.
        viewHolder.find(R.id.status_value).setText(FormatUtils.batteryStatusText(model.batteryInfo.status));
        viewHolder.find(R.id.health_value).setText(FormatUtils.batteryHealthText(model.batteryInfo.health));
        viewHolder.find(R.id.plug_value).setText(FormatUtils.batteryPlugText(model.batteryInfo.plugType));
        viewHolder.find(R.id.voltage_value).setText(FormatUtils.formatMillivolts(model.batteryInfo.voltage));
        viewHolder.find(R.id.temp_value).setText(FormatUtils.formatTemperature((long) model.batteryInfo.temperature));
        viewHolder.find(R.id.level_value).setText(String.valueOf((int) (model.batteryInfo.level * 100)) + "%");

        BaseApplication.getInstance().getBatteryManager().register(batteryListener);
    }

    /**
     * Only the "on" icons are set here, so an item that is off keeps whatever state its view
     * already has. Click listeners are attached after the icons.
     */
    private void bindSettingItems() {
        // Wifi
        if (PermissionUtils.isWifiEnabled(context)) {
            viewHolder.find(R.id.setting_wifi).setStateRes(R.drawable.setting_wifi_on);
        }
        // Bluetooth
        if (PermissionUtils.isBluetoothEnabled(context)) {
            viewHolder.find(R.id.setting_bluetooth).setStateRes(R.drawable.setting_bluetooth_on);
        }
        // 自动旋转
        if (PermissionUtils.isRotationEnabled(context)) {
            viewHolder.find(R.id.setting_rotation).setStateRes(R.drawable.setting_rotation_on);
        }
        // 自动亮度
        if (PermissionUtils.isAutoBrightnessEnabled(context)) {
            viewHolder.find(R.id.setting_auto).setStateRes(R.drawable.setting_auto_on);
        }
        // 点击事件
        viewHolder.find(R.id.setting_info).setClickListener(settingClickListener);
        viewHolder.find(R.id.setting_wifiset).setClickListener(settingClickListener);
        viewHolder.find(R.id.setting_wifi).setClickListener(settingClickListener);
        viewHolder.find(R.id.setting_bluetooth).setClickListener(settingClickListener);
        viewHolder.find(R.id.setting_auto).setClickListener(settingClickListener);
        viewHolder.find(R.id.setting_rotation).setClickListener(settingClickListener);
    }
}
