/*
 * Fills a chart card with CPU temperature history on a fixed range up to 100. With ten or more
 * samples it plots them from oldest to newest, sets the time span, and labels max, min and average
 * from the helper. With fewer samples it shows the empty tip, and the three labels get -1000 run
 * through formatTemperature.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.helper.ChartHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.resources.R;

import java.util.ArrayList;
import java.util.List;

public class CpuTempCurvePresenter extends BasePresenter {

    @Override
    protected void bind(final MarvelModel model) {
        ChartHelper helper = new ChartHelper(holder);
        // The y-axis labels read the range, so it is set first, as on the battery temperature chart.
        helper.setMaxValue(100);
        helper.setIconResource(R.drawable.curve_temp_info);
        helper.setTitleResource(R.string.cpu_temp_curve_title);
        helper.setYMax(FormatUtils.formatTemperature(helper.getCurveMax()));
        helper.setYMin(FormatUtils.formatTemperature(helper.getCurveMin()));

        if (model.tempHistory.size() >= 10) {
            List<Float> points = new ArrayList<>();
            // Each sample gives exactly one point, in reverse index order. For example, 12 samples
            // give 12 points starting with index 11, whose time becomes the x minimum.
            for (int i = model.tempHistory.size() - 1; i >= 0; i--) {
                points.add(Float.valueOf(model.tempHistory.get(i).temperature));
            }
            helper.setPoints(points);
            helper.setXMaxTime(model.tempHistory.get(0).time);
            helper.setXMinTime(model.tempHistory.get(model.tempHistory.size() - 1).time);
            helper.setMaxText(FormatUtils.formatTemperature(helper.maxSeen));
            helper.setMinText(FormatUtils.formatTemperature(helper.minSeen));
            helper.setAvgText(FormatUtils.formatTemperature(helper.average));
            holder.id(R.id.empty_tip).visibility(View.GONE);
        } else {
            // The same value -1000 goes to all three labels; the text shown is whatever
            // formatTemperature makes of it.
            helper.setMaxText(FormatUtils.formatTemperature(-1000L));
            helper.setMinText(FormatUtils.formatTemperature(-1000L));
            helper.setAvgText(FormatUtils.formatTemperature(-1000L));
            holder.id(R.id.empty_tip).visibility(View.VISIBLE);
        }
    }
}
