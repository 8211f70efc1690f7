/*
 * Draws a live curve of the first core's frequency. bind seeds the curve and the header labels
 * from the model, then registers a CPU listener with the app's core manager. Each frequency
 * callback moves the curve and the current-value label, and unbind removes the listener again.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.ChartHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.resource.R;

import java.util.List;

public class CpuCurvePresenter extends BasePresenter {

    private MathCurveView curveView;
    private ChartHelper curveHelper;

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getCoreManager().removeListener(listener);
    }

    @Override
    protected void bind(MarvelModel item) {
        curveView = (MathCurveView) holder.findView(R.id.curve_content).getView();
        curveView.setMaxX(50);
        // bind reads index 0 without a check, so the model must carry at least one frequency.
        curveView.setValue(item.cpuInfo.freqs.get(0));
        curveHelper = new ChartHelper(holder);
        curveHelper.setIconResource(R.drawable.curve_cpu_freq);
        curveHelper.setTitleResource(R.string.cpu_freq_curve_title);
        curveHelper.setSubtitle(item.cpuInfo.name);
        // The min and max labels come from the helper's curve range, not from the model.
        curveHelper.setMinText(FormatUtils.formatFrequency(curveHelper.getCurveMin()));
        curveHelper.setMaxText(FormatUtils.formatFrequency(curveHelper.getCurveMax()));
        curveHelper.setCurrentText(FormatUtils.formatFrequency(item.cpuInfo.freqs.get(0)));

        // Registered last, so a callback never finds curveView or curveHelper unset.
        BaseApplication.getInstance().getCoreManager().addListener(listener);
    }

    private CpuManager.CpuListener listener = new CpuManager.CpuListener() {
        @Override
        public void onTemperature(int temp, boolean isChange) {
        }

        @Override
        public void onFrequencies(List<Integer> frequencies) {
            // An empty or null update is dropped and the curve keeps its last value.
            if (frequencies == null || frequencies.isEmpty()) {
                return;
            }

            curveView.setValue(frequencies.get(0));
            curveHelper.setCurrentText(FormatUtils.formatFrequency(frequencies.get(0)));
        }
    };
}
