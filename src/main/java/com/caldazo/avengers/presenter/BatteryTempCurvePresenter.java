/*
 * Plots the battery temperature history with y-axis labels taken from ChartHelper's curve range,
 * plus text labels for maximum, minimum and average. With fewer than ten records it shows an empty
 * tip and fills the labels from one fixed input. No listener is registered, so nothing changes
 * after bind.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.helper.ChartHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 电池温度曲线模块 Presenter
 */
public class BatteryTempCurvePresenter extends BasePresenter {
    @Override
    protected void bind(MarvelModel model) {
        ChartHelper helper = new ChartHelper(viewHolder);
        helper.setIconResource(R.drawable.curve_temp_info);
        helper.setTitleResource(R.string.bat_temp_curve_title);
        helper.setMaxValue(100);
        // getCurveMax and getCurveMin are read before any points are set, so these axis labels do
        // not come from this model's records.
        helper.setYMax(FormatUtils.formatTemperature(helper.getCurveMax()));
        helper.setYMin(FormatUtils.formatTemperature(helper.getCurveMin()));

        if (model.batteryRecords.size() >= 10) {
            List<Float> values = new ArrayList<>();
            for (int i = model.batteryRecords.size() - 1; i >= 0; i--) {
                // Temperatures are plotted as stored, with no scaling, unlike the level curve.
                values.add(model.batteryRecords.get(i).temperature);
            }
            helper.setPoints(values);
            helper.setXMinTime(model.batteryRecords.get(model.batteryRecords.size() - 1).time);
            helper.setXMaxTime(model.batteryRecords.get(0).time);
            // maxSeen, minSeen and average are read after setPoints, so this order must be kept.
            helper.setMaxText(FormatUtils.formatTemperature(helper.maxSeen));
            helper.setMinText(FormatUtils.formatTemperature(helper.minSeen));
            helper.setAvgText(FormatUtils.formatTemperature(helper.average));
            viewHolder.findView(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            // All three labels are formatted from the same fixed input, so they show identical
            // text while there is no data.
            helper.setMaxText(FormatUtils.formatTemperature(-1000));
            helper.setMinText(FormatUtils.formatTemperature(-1000));
            helper.setAvgText(FormatUtils.formatTemperature(-1000));
            viewHolder.findView(R.id.empty_tip).setVisibility(View.VISIBLE);
        }
    }
}
