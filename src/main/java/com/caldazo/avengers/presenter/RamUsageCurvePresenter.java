/*
 * Plots used RAM over time against a y range that tops out at the model's total memory. Each point
 * is the current total minus a sample's available RAM, added oldest first. Below ten samples it
 * shows the empty tip, and the labels get -1000 formatted as bytes.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.helper.ChartHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.resources.R;

import java.util.ArrayList;
import java.util.List;

public class RamUsageCurvePresenter extends BasePresenter {

    @Override
    protected void bind(final MarvelModel model) {
        ChartHelper helper = new ChartHelper(holder);
        helper.setIconResource(R.drawable.curve_ram_usage);
        helper.setTitleResource(R.string.ram_avail_curve_history);
        helper.setMaxValue(model.memory.total);
        helper.setYMax(FormatUtils.formatBytes(helper.getCurveMax()));
        helper.setYMin(FormatUtils.formatMegabytes(helper.getCurveMin()));

        if (model.ramHistory.size() >= 10) {
            List<Float> points = new ArrayList<>();
            for (int i = model.ramHistory.size() - 1; i >= 0; i--) {
                // The cast applies to total before the subtraction, so the math is done in float.
                // Every sample uses the current total; for example, total 4000 and available 1500
                // give 2500.
                points.add((float) model.memory.total - model.ramHistory.get(i).availRam);
            }
            helper.setPoints(points);
            helper.setXMaxTime(model.ramHistory.get(0).time);
            helper.setXMinTime(model.ramHistory.get(model.ramHistory.size() - 1).time);
            helper.setMaxText(FormatUtils.formatBytes(helper.maxSeen));
            helper.setMinText(FormatUtils.formatBytes(helper.minSeen));
            helper.setAvgText(FormatUtils.formatBytes(helper.average));
            holder.id(R.id.empty_tip).visibility(View.GONE);
        } else {
            // All three labels get the same -1000 through formatBytes when there is no curve.
            helper.setMaxText(FormatUtils.formatBytes(-1000L));
            helper.setMinText(FormatUtils.formatBytes(-1000L));
            helper.setAvgText(FormatUtils.formatBytes(-1000L));
            holder.id(R.id.empty_tip).visibility(View.VISIBLE);
        }
    }
}
