/*
 * Shows the battery level as a histogram bar and a percentage, along with remaining or charging
 * time and temperature, and keeps these current. bind fills the views from the model, wires the
 * "more" button to the app info screen, and then registers both the battery listener and this
 * object as an EventBus subscriber. unbind removes both registrations. Battery updates,
 * power-setting events and the initial bind all render through updateBatteryInfo.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.EventBusHelper.EventMessage;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.helper.SettingsHelper;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.manager.BatteryManager.BatteryListener;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.model.MarvelModel.BatteryInfo;
import com.caldazo.avengers.utils.PermissionUtils;
import com.caldazo.avengers.view.MathLevelView;
import com.caldazo.res.R;

import de.greenrobot.event.EventBus;

/**
 * 电池直方图模块 Presenter
 */
public class BatteryHistogramPresenter extends BasePresenter {

    private BatteryListener batteryListener = new BatteryListener() {
        @Override
        public void onBatteryUpdate(BatteryInfo batteryInfo) {
            // Live updates reuse the same renderer as bind, so the initial fill and later
            // refreshes stay identical.
            updateBatteryInfo(batteryInfo);
        }

        @Override
        public void onBatteryRemove(BatteryInfo batteryInfo) {
        }
    };

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getBatteryManager().unregister(batteryListener);
        // Undoes both registrations made in bind; otherwise callbacks would keep writing into this
        // presenter's views after it is unbound.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bind(MarvelModel model) {
        viewHolder.find(R.id.more).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openAppInfo(BaseApplication.getInstance().getApplicationContext());
            }
        });

        // Draws the model's state before registering, so the views are filled even if no battery
        // update ever arrives.
        updateBatteryInfo(model.batteryInfo);

        BaseApplication.getInstance().getBatteryManager().register(batteryListener);
        // De.greenrobot EventBus finds onEventMainThread by its name, so renaming that method
        // silently stops event delivery.
        EventBus.getDefault().register(this);
    }

    private void updateBatteryInfo(BatteryInfo batteryInfo) {
        // level is scaled by 100 and truncated by the int cast rather than rounded, e.g. 0.874
        // becomes 87.4 and then 87.
        int percent = (int) (batteryInfo.level * 100);
        ((MathLevelView) viewHolder.find(R.id.histogram_content).getView()).setPercent(percent);

        // AC, USB and wireless plugs all count as charging and show charge time; any other
        // plugType, including unplugged, shows remaining time.
        if (batteryInfo.plugType == android.os.BatteryManager.BATTERY_PLUGGED_AC ||
                batteryInfo.plugType == android.os.BatteryManager.BATTERY_PLUGGED_USB ||
                batteryInfo.plugType == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            viewHolder.find(R.id.bat_remain).setText(FormatUtils.formatDuration(SettingsHelper.getChargeTime()));
            viewHolder.find(R.id.bat_remain_title).setTextRes(R.string.bat_info_charge);
        } else {
            viewHolder.find(R.id.bat_remain).setText(FormatUtils.formatDuration(SettingsHelper.getRemainTime()));
            viewHolder.find(R.id.bat_remain_title).setTextRes(R.string.bat_info_remain);
        }
        viewHolder.find(R.id.histogram_percent).setText(String.valueOf(percent) + "%");
        // The cast to long drops the fractional part of the temperature before formatting.
        viewHolder.find(R.id.bat_temp).setText(FormatUtils.formatTemperature((long) batteryInfo.temperature));
    }

    /**
     * EventBus invokes this on the main thread, so it may touch views. Only POWER_SETTING_CHANGE
     * triggers a refresh, and it reads fresh info from BatteryManager instead of the bound model.
     */
    public void onEventMainThread(EventMessage message) {
        if (message.type == EventBusHelper.Type.POWER_SETTING_CHANGE) {
            updateBatteryInfo(BatteryManager.getBatteryInfo());
        }
    }
}
