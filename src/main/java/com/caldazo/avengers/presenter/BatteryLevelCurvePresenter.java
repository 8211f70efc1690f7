/*
 * Draws the battery level history as a curve on a fixed 0–100% axis and shows the current level as
 * text, which a battery listener keeps live. bind configures a ChartHelper over the view holder
 * and plots the records when there are at least ten; otherwise it shows an empty tip. It then
 * registers the listener, which unbind removes.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.ChartHelper;
import com.caldazo.avengers.manager.BatteryManager.BatteryListener;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.model.MarvelModel.BatteryInfo;
import com.caldazo.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 电池电量曲线模块 Presenter
 */
public class BatteryLevelCurvePresenter extends BasePresenter {
    private BatteryListener batteryListener = new BatteryListener() {
        @Override
        public void onBatteryUpdate(BatteryInfo batteryInfo) {
            // A fresh ChartHelper over the same viewHolder is built on each update, and only the
            // current-level text changes; the plotted curve is not redrawn.
            new ChartHelper(viewHolder).setCurrentText((int) (batteryInfo.level * 100) + "%");
        }

        @Override
        public void onBatteryRemove(BatteryInfo batteryInfo) {
        }
    };

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getBatteryManager().unregister(batteryListener);
    }

    @Override
    protected void bind(final MarvelModel model) {
        ChartHelper helper = new ChartHelper(viewHolder);
        helper.setIconResource(R.drawable.curve_bat_level);
        helper.setTitleResource(R.string.bat_level_curve_title);
        helper.setMaxValue(100);
        helper.setYMax("100%");
        helper.setYMin("0%");
        // The current level is shown as a truncated whole percent, e.g. 0.56 becomes "56%".
        helper.setCurrentText((int) (model.batteryInfo.level * 100) + "%");

        // With fewer than ten records no points are set and only the empty tip shows.
        if (model.batteryRecords.size() >= 10) {
            List<Float> values = new ArrayList<>();
            // Walks from the last (oldest) record to index 0 (the newest), so start time comes from
            // the last index and end time from index 0.
            for (int i = model.batteryRecords.size() - 1; i >= 0; i--) {
                // Each stored level is turned into a percent of the current info's scale, e.g.
                // level 45 with scale 200 gives 22.5; the 100f keeps the arithmetic in floating
                // point.
                values.add(model.batteryRecords.get(i).level * 100f / model.batteryInfo.scale);
            }
            helper.setPoints(values);
            helper.setXMinTime(model.batteryRecords.get(model.batteryRecords.size() - 1).time);
            helper.setXMaxTime(model.batteryRecords.get(0).time);
            viewHolder.findView(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            viewHolder.findView(R.id.empty_tip).setVisibility(View.VISIBLE);
        }

        BaseApplication.getInstance().getBatteryManager().register(batteryListener);
    }
}
