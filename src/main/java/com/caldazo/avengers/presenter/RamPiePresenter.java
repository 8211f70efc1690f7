/*
 * Shows memory use as a pie. bind stores the model's total, computes the used bytes and a whole
 * percentage, and sets the pie angle, the percentage label and the total and used sizes. It then
 * subscribes to the memory manager, whose updates recompute the same values from the available
 * size. unbind removes the listener.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathPieView;
import com.caldazo.shared.res.Ids;
import com.caldazo.shared.res.Strings;

public class RamPiePresenter extends BasePresenter {
    private long totalRam;

    private MemoryManager.MemoryListener usageListener = new MemoryManager.MemoryListener() {
        @Override
        public void onMemoryUpdate(long size) {
            long used = totalRam - size;
            // Float division, then truncation: 3 GB used of 8 GB gives 0.375, so 37.
            int percentage = (int) (((float) used / totalRam) * 100);
            MathPieView mathPieView = (MathPieView) holder.id(Ids.pie_view).getView();
            // Multiplying first keeps integer precision: 37 percent gives 37*360/100 = 133
            // degrees, truncated.
            mathPieView.setAngle(percentage * 360 / 100);
            holder.id(Ids.pie_percent).text(String.valueOf(percentage) + "%");
            holder.id(Ids.used_value).text(FormatUtils.formatBytes(used));
        }
    };

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getMemoryManager().removeListener(usageListener);
    }

    @Override
    protected void bind(MarvelModel model) {
        totalRam = model.memory.total;
        long used = model.memory.total - model.memory.available;
        int percentage = (int) (((float) used / totalRam) * 100);
        MathPieView mathPieView = (MathPieView) holder.id(Ids.pie_view).getView();
        mathPieView.setAngle(percentage * 360 / 100);
        holder.id(Ids.pie_percent).text(String.valueOf(percentage) + "%");
        // The total and the label texts are set only here, because updates change only the used
        // values.
        holder.id(Ids.total_value).text(FormatUtils.formatBytes(totalRam));
        holder.id(Ids.used_value).text(FormatUtils.formatBytes(used));
        holder.id(Ids.total_size).textRes(Strings.ram_total_size);
        holder.id(Ids.used_size).textRes(Strings.ram_usage_size);

        BaseApplication.getInstance().getMemoryManager().addListener(usageListener);
    }
}
