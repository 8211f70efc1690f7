/*
 * Shows overall CPU load as a pie, a number and a curve, plus the CPU temperature. bind computes
 * the load as the mean of each core's current-to-max percentage, draws it and registers with the
 * core manager. The listener redraws the same three views on each frequency update and refreshes
 * the temperature text when it changes, until unbind removes it.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCircleView;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.resource.R;

import java.util.List;

public class CpuUsagePresenter extends BasePresenter {

    private CpuManager cpuManager;
    private MathCurveView curveView;

    @Override
    protected void unbind() {
        cpuManager.removeListener(listener);
    }

    @Override
    protected void bind(MarvelModel item) {
        cpuManager = BaseApplication.getInstance().getCoreManager();
        // Average of each core's current/max frequency ratio
        int percent = 0;
        // Each core's share is floored before summing, and the model's list must hold at least
        // coreCount entries.
        for (int i = 0; i < CpuManager.coreCount; i++) {
            percent += item.cpuInfo.freqs.get(i) * 100 / CpuManager.getMaxFreq(i);
        }
        // Two cores at 50 and 75 give 125 / 2 = 62, and the pie then gets 62 * 360 / 100 = 223 on
        // its 0 to 360 scale.
        percent = Math.min(percent / CpuManager.coreCount, 100);
        ((MathCircleView) holder.findView(R.id.pie_content).getView()).setProgress(percent * 360 / 100, true);
        holder.findView(R.id.pie_percent).text(String.valueOf(percent));
        // A temperature of -1000 hides the temperature view instead of printing it.
        if (item.cpuInfo.temp != -1000) {
            holder.findView(R.id.cpu_temp).text(FormatUtils.formatTemperature(item.cpuInfo.temp));
        } else {
            holder.findView(R.id.cpu_temp).visibility(View.GONE);
        }
        curveView = (MathCurveView) holder.findView(R.id.curve_content).getView();
        curveView.setMaxX(50);
        // The curve's fixed 0 to 100 scale matches the percent it plots.
        curveView.setMaxValue(100);
        curveView.setValue(percent);

        cpuManager.addListener(listener);
    }

    private CpuManager.CpuListener listener = new CpuManager.CpuListener() {
        @Override
        public void onTemperature(int temp, boolean isChange) {
            // Unchanged readings leave the text as it is.
            if (isChange) {
                holder.findView(R.id.cpu_temp).text(FormatUtils.formatTemperature(temp));
            }
        }

        @Override
        public void onFrequencies(List<Integer> frequencies) {
            int cpuMaxFreq;
            int cpuCurrentFreq;
            int cpuPercent = 0;
            // Uses the same averaging as bind, so the callback list must hold coreCount entries.
            for (int i = 0; i < CpuManager.coreCount; i++) {
                cpuMaxFreq = CpuManager.getMaxFreq(i);
                cpuCurrentFreq = frequencies.get(i);
                cpuPercent += cpuCurrentFreq * 100 / cpuMaxFreq;
            }
            cpuPercent = Math.min(cpuPercent / CpuManager.coreCount, 100);
            ((MathCircleView) holder.findView(R.id.pie_content).getView()).setProgress(cpuPercent * 360 / 100, true);
            holder.findView(R.id.pie_percent).text(String.valueOf(cpuPercent));
            curveView.setValue(cpuPercent);
        }
    };
}
