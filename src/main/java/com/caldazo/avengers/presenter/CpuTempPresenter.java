/*
 * Draws the live CPU temperature on a 50-point curve scaled 0 to 100. bind resets the extremes,
 * shows the model's snapshot reading, then adds a listener on the core manager so each later
 * temperature goes through the same showTemperature path. unbind removes the listener, so each
 * bind must be matched by a detach.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.R;
import com.caldazo.avengers.helper.ChartHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCurveView;

import java.util.List;

/**
 * A live curve of the CPU temperature, with the current, highest and lowest readings seen.
 */
public class CpuTempPresenter extends BasePresenter {

    private MathCurveView curveView;
    private ChartHelper curveHelper;
    // -1000 until a reading arrives
    private int maxTemp = -1000;
    /**
     * Both extremes share the -1000 sentinel, so format shows a dash until showTemperature sees a
     * real reading.
     */
    private int minTemp = -1000;

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getCoreManager().removeListener(listener);
    }

    @Override
    protected void bind(MarvelModel model) {
        curveView = (MathCurveView) holder.findView(R.id.curve_content).getView();
        curveView.setMaxX(50);
        curveHelper = new ChartHelper(holder);
        curveHelper.setIconResource(R.drawable.curve_temp_info);
        curveHelper.setTitleResource(R.string.cpu_temp_curve_title);
        curveHelper.setMaxValue(100);
        curveHelper.setMinValue(0);
        curveHelper.setYMax(FormatUtils.formatTemperature(curveHelper.getCurveMax()));
        curveHelper.setYMin(FormatUtils.formatTemperature(curveHelper.getCurveMin()));
        // Reset on every bind so extremes from a previous model do not carry over.
        maxTemp = -1000;
        minTemp = -1000;
        showTemperature(model.cpuInfo.temp);

        BaseApplication.getInstance().getCoreManager().addListener(listener);
    }

    private void showTemperature(int temp) {
        // A -1000 reading leaves the curve and the extremes untouched but still refreshes the
        // texts, showing a dash for current. Readings 40, 38 and 45 leave max 45 and min 38.
        if (temp != -1000) {
            curveView.setValue(temp);
            if (maxTemp == -1000 || temp > maxTemp) {
                maxTemp = temp;
            }
            if (minTemp == -1000 || temp < minTemp) {
                minTemp = temp;
            }
        }
        curveHelper.setCurrentText(format(temp));
        curveHelper.setMaxText(format(maxTemp));
        curveHelper.setMinText(format(minTemp));
    }

    private static String format(int temp) {
        return temp == -1000 ? "-" : FormatUtils.formatTemperature(temp);
    }

    private CpuManager.CpuListener listener = new CpuManager.CpuListener() {
        @Override
        public void onTemperature(int temp, boolean isChange) {
            showTemperature(temp);
        }

        @Override
        public void onFrequencies(List<Integer> frequencies) {
        }
    };
}
