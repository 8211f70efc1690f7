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
    /**
     * No battery listener here: the chart only changes when bind runs again.
     */
    @Override
    protected void bind(MarvelModel model) {
        ChartHelper helper = new ChartHelper(viewHolder);
        helper.setIcon(R.drawable.curve_temp_info);
        helper.setTitle(R.string.bat_temp_curve_title);
        // Top and bottom labels come from the helper's own range, not from the records.
        long topValue = helper.getTopValue();
        helper.setTopLabel(FormatUtils.formatLong(topValue));
        helper.setBottomLabel(FormatUtils.formatLong(helper.getBottomValue()));

        // Same 10-record threshold as the level curve.
        if (model.batteryRecords.size() >= 10) {
            List<Float> values = new ArrayList<>();
            for (int i = model.batteryRecords.size() - 1; i >= 0; i--) {
                values.add(model.batteryRecords.get(i).temperature);
            }
            helper.setData(values);
            helper.setStartTime(model.batteryRecords.get(0).time);
            helper.setEndTime(model.batteryRecords.get(model.batteryRecords.size() - 1).time);
            // maxValue, minValue and avgValue are read after setData, so this order must be kept.
            helper.setMaxLabel(FormatUtils.formatLong(helper.maxValue));
            helper.setMinLabel(FormatUtils.formatLong(helper.minValue));
            helper.setAvgLabel(FormatUtils.formatLong(helper.avgValue));
            viewHolder.findView(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            // With too few records all three labels get the same -1000 value.
            helper.setMaxLabel(FormatUtils.formatLong(-1000));
            helper.setMinLabel(FormatUtils.formatLong(-1000));
            helper.setAvgLabel(FormatUtils.formatLong(-1000));
            viewHolder.findView(R.id.empty_tip).setVisibility(View.VISIBLE);
        }
    }
}
