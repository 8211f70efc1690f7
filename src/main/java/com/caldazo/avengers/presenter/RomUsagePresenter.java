/*
 * Shows storage use as a pie with a percentage, the total size and the used size, starting from
 * the model's totalRom and availRom at bind. After each clean, the listener recomputes the figures
 * from MemoryManager's current storage and updates the angle, percent and used value, but not the
 * total. The listener is added in bind and removed in unbind.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.cleaner.CleanManager;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathPieView;
import com.caldazo.resources.R;

public class RomUsagePresenter extends BasePresenter {

    @Override
    protected void bind(final MarvelModel model) {
        long usage = model.memory.totalRom - model.memory.availRom;
        // Float division, then truncation: total 64 GB with 16 GB available gives 48 GB used and
        // 75 percent.
        int percent = (int) (usage / (float) model.memory.totalRom * 100);
        ((MathPieView) holder.find(R.id.pie_view).getView()).setAngle(percent * 360 / 100);
        holder.find(R.id.pie_percent).text(percent + "%");
        holder.find(R.id.total_value).text(FormatUtils.formatBytes(model.memory.totalRom));
        holder.find(R.id.used_value).text(FormatUtils.formatBytes(usage));
        holder.find(R.id.total_size).textRes(R.string.rom_total_size);
        holder.find(R.id.used_size).textRes(R.string.rom_usage_size);
        BaseApplication.getInstance().getCleanManager().addListener(usageListener);
    }

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getCleanManager().removeListener(usageListener);
    }

    private CleanManager.CleanListener usageListener = new CleanManager.CleanListener() {
        @Override
        public void onCleaned(long rom) {
            // Reads current device storage instead of using the rom argument, which this listener
            // ignores.
            long total = MemoryManager.getTotalStorage();
            long used = total - MemoryManager.getAvailableStorage();
            int percent = (int) (used / (float) total * 100);
            ((MathPieView) holder.find(R.id.pie_view).getView()).setAngle(percent * 360 / 100);
            holder.find(R.id.pie_percent).text(percent + "%");
            holder.find(R.id.used_value).text(FormatUtils.formatBytes(used));
        }
    };
}
