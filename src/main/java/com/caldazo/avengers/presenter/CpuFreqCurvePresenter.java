/*
 * Fills a chart card with CPU frequency history, with the y range running up to the model's
 * maximum frequency. With ten or more samples it sets the points and time span, then reads the
 * helper's max, min and average for the labels. With fewer samples it shows the empty tip and
 * dashes.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.helper.ChartHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.resources.R;

import java.util.ArrayList;
import java.util.List;

public class CpuFreqCurvePresenter extends BasePresenter {

    @Override
    protected void bind(MarvelModel model) {
        ChartHelper helper = new ChartHelper(holder);
        helper.setIconResource(R.drawable.curve_cpu_freq);
        helper.setTitleResource(R.string.cpu_freq_curve_title);
        // Set before the axis labels, because they are formatted from the helper's curve range.
        helper.setMaxValue(model.cpuInfo.maxFreq);
        helper.setYMax(FormatUtils.formatFrequency(helper.getCurveMax()));
        helper.setYMin(FormatUtils.formatFrequency(helper.getCurveMin()));

        // With fewer than 10 samples there is no curve, only the empty tip and "-" values.
        if (model.freqHistory.size() >= 10) {
            List<Float> points = new ArrayList<>();
            // The loop walks from the last index to index 0, so the sample at index 0, whose time
            // is the x maximum, is plotted last. Only freqs.get(0) of each sample is plotted, and
            // samples with an empty list are skipped, so there can be fewer points than samples.
            for (int i = model.freqHistory.size() - 1; i >= 0; i--) {
                if (model.freqHistory.get(i).freqs.size() > 0) {
                    points.add((float) model.freqHistory.get(i).freqs.get(0));
                }
            }
            helper.setPoints(points);
            helper.setXMaxTime(model.freqHistory.get(0).time);
            helper.setXMinTime(model.freqHistory.get(model.freqHistory.size() - 1).time);
            // maxSeen, minSeen and average are read only after setPoints has been called with this
            // data.
            helper.setMaxText(FormatUtils.formatFrequency(helper.maxSeen));
            helper.setMinText(FormatUtils.formatFrequency(helper.minSeen));
            helper.setAvgText(FormatUtils.formatFrequency(helper.average));
            holder.id(R.id.empty_tip).visibility(View.GONE);
        } else {
            helper.setMaxText("-");
            helper.setMinText("-");
            helper.setAvgText("-");
            holder.id(R.id.empty_tip).visibility(View.VISIBLE);
        }
    }
}
