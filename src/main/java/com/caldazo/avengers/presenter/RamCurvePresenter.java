/*
 * Plots used memory over time on a curve chart. bind seeds the curve with the model's used amount,
 * sets up the chart labels and subscribes to the memory manager. Each update from the manager adds
 * one point and refreshes the max label. totalRam is stored from the model so that updates, which
 * carry the available size, can be turned into used bytes. unbind removes the listener.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.ChartHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.shared.res.Drawables;
import com.caldazo.shared.res.Ids;
import com.caldazo.shared.res.Strings;

public class RamCurvePresenter extends BasePresenter{
    private long totalRam;
    private MathCurveView curveView;
    private ChartHelper curveHelper;

    private MemoryManager.MemoryListener ramListener = new MemoryManager.MemoryListener() {
        @Override
        public void onMemoryUpdate(long size) {
            // the update carries the available size; plot the used amount
            long ram = totalRam - size;
            curveView.addPoint(ram);
            curveHelper.setMaxText(FormatUtils.formatBytes(ram));
        }
    };

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getMemoryManager().removeListener(ramListener);
    }

    @Override
    protected void bind(MarvelModel model) {
        totalRam = model.memory.total;

        curveView = (MathCurveView) holder.id(Ids.curve_content).getView();
        curveView.setMaxX(50);
        // The first point is the used amount at bind time, the same value the max label gets
        // below.
        curveView.addPoint(model.memory.total - model.memory.available);

        curveHelper = new ChartHelper(holder);

        curveHelper.setIconResource(Drawables.curve_ram_usage);
        curveHelper.setTitleResource(Strings.ram_avail_curve_title);
        curveHelper.setMaxValue(model.memory.total);
        curveHelper.setMinValue(0);
        curveHelper.setCurrentText(FormatUtils.formatBytes(curveHelper.getCurrentValue()));
        curveHelper.setMinText(FormatUtils.formatMegabytes(curveHelper.getCurveMin()));
        curveHelper.setMaxText(FormatUtils.formatBytes(model.memory.total - model.memory.available));

        // Registered last, so a callback never finds curveView or curveHelper unset. It is removed
        // again in unbind.
        BaseApplication.getInstance().getMemoryManager().addListener(ramListener);
    }
}
