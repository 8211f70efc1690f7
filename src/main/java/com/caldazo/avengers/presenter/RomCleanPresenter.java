/*
 * Drives the storage-clean card from the shared clean manager. bind wires the action button and
 * adds a listener. It then shows the cleanable total, split into number and unit, the manager's
 * progress and a status line chosen by the manager's state. The listener keeps these views
 * current: progress and size during a scan or clean, each entry's name while scanning, and the
 * freed amount after a clean. A tap starts cleaning only after a scan or clean has finished and
 * when something is both cleanable and selected. Unlike the memory card, it asks for no
 * confirmation. unbind removes the listener.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.Toast;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.cleaner.CleanManager;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.shared.res.Drawables;
import com.caldazo.shared.res.Ids;
import com.caldazo.shared.res.Strings;

public class RomCleanPresenter extends BasePresenter {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CleanManager manager = BaseApplication.getInstance().getCleanManager();
            // Outside these two states the tap is ignored. The total is tested before the
            // selection, so when both are zero the no-need message is shown.
            if (manager.getState() == CleanManager.State.SCANNED || manager.getState() == CleanManager.State.CLEANED) {
                if (manager.getTotalSize() == 0) {
                    Toast.makeText(root.getContext(), Strings.rom_clean_state_no_need, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (manager.getSelectedSize() == 0) {
                    Toast.makeText(root.getContext(), Strings.rom_clean_state_no_select, Toast.LENGTH_SHORT).show();
                    return;
                }

                BaseApplication.getInstance().getCleanManager().startClean();
                holder.id(Ids.info_detail).textRes(Strings.rom_clean_state_cleaning);
            }
        }
    };

    private CleanManager.CleanListener cleanListener = new CleanManager.CleanListener() {
        @Override
        public void onProgress(int percent) {
            holder.id(Ids.info_progress).progress(percent);
        }

        @Override
        public void onSizeProgress(int percent, long size) {
            // The size is split across two views, the number from formatSize and the unit from
            // sizeUnit, so both must be given the same value.
            holder.id(Ids.info_main).text(FormatUtils.formatSize(size));
            holder.id(Ids.info_suffix).text(FormatUtils.sizeUnit(size));
            holder.id(Ids.info_progress).progress(percent);
        }

        @Override
        public void onScanned(long size) {
            holder.id(Ids.info_detail).textRes(Strings.rom_clean_state_scanned);
        }

        @Override
        public void onScanning(CleanManager.CleanEntry item) {
            String state = root.getContext().getResources().getString(Strings.rom_clean_state_scanning);
            holder.id(Ids.info_detail).text(state + ": " + item.name);
        }

        @Override
        public void onCleaned(long size) {
            String state = root.getContext().getString(Strings.rom_clean_state_clean_size) + FormatUtils.formatBytes(size);
            holder.id(Ids.info_detail).text(state);
            // After a clean the large number shows the manager's remaining cleanable total, while
            // the status line reports the amount freed.
            long cleanableSize = BaseApplication.getInstance().getCleanManager().getTotalSize();
            holder.id(Ids.info_main).text(FormatUtils.formatSize(cleanableSize));
            holder.id(Ids.info_suffix).text(FormatUtils.sizeUnit(cleanableSize));
        }
    };

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getCleanManager().removeListener(cleanListener);
    }

    @Override
    protected void bind(MarvelModel model) {
        holder.id(Ids.action_button).clicked(clickListener);
        holder.id(Ids.action_icon).imageRes(Drawables.mem_clean);

        CleanManager manager = BaseApplication.getInstance().getCleanManager();
        // Added before the current state is read, so later changes still reach this card. It is
        // removed in unbind.
        manager.addListener(cleanListener);

        long cleanableSize = manager.getTotalSize();
        holder.id(Ids.info_main).text(FormatUtils.formatSize(cleanableSize));
        holder.id(Ids.info_suffix).text(FormatUtils.sizeUnit(cleanableSize));
        // Progress is read from the manager, so a card bound mid-scan starts at the current
        // percent rather than zero.
        holder.id(Ids.info_progress).progress(manager.getProgress());
        holder.id(Ids.info_clean).textRes(Strings.rom_clean_cleanable);

        CleanManager.State state = manager.getState();
        // INIT shares the scanning label, so a card bound before the scan begins already reads as
        // scanning. CLEANED rebuilds the same freed-amount text that onCleaned writes.
        switch (state) {
            case INIT:
            case SCANNING:
                holder.id(Ids.info_detail).textRes(Strings.rom_clean_state_scanning);
                break;
            case SCANNED:
                holder.id(Ids.info_detail).textRes(Strings.rom_clean_state_scanned);
                break;
            case CLEANING:
                holder.id(Ids.info_detail).textRes(Strings.rom_clean_state_cleaning);
                break;
            case CLEANED:
                String cleanSize = root.getContext().getString(Strings.rom_clean_state_clean_size) + FormatUtils.formatBytes(manager.getCleanedSize());
                holder.id(Ids.info_detail).text(cleanSize);
                break;
        }
    }
}
