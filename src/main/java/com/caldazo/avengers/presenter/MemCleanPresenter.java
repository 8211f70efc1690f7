/*
 * Drives the memory-clean card. bind wires the action button, adds a listener on the shared clean
 * manager and shows the cleanable total. A tap does nothing until the manager has scanned or
 * cleaned. It then toasts when there is nothing to clean or nothing selected, and otherwise asks
 * for confirmation in a dialog whose positive button starts the clean. The listener updates the
 * shown size during a clean and, when the clean ends, toasts the freed amount. unbind removes the
 * listener.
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
import com.caldazo.shared.res.Layouts;
import com.caldazo.shared.res.Strings;
import com.caldazo.walkr.view.AlertDialogView;

public class MemCleanPresenter extends BasePresenter {
    /**
     * Created on the first tap that passes the checks and reused afterwards, so its content and
     * listener are set once.
     */
    private AlertDialogView dialog;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CleanManager manager = BaseApplication.getInstance().getCleanManager();
            // In any other state the tap is ignored, so a clean cannot start before a scan has
            // finished.
            if (manager.getState() == CleanManager.State.SCANNED || manager.getState() == CleanManager.State.CLEANED) {
                // The total is tested before the selection, so when both are zero the no-need
                // message wins.
                if (manager.getTotalSize() == 0) {
                    Toast.makeText(root.getContext(), Strings.rom_clean_state_no_need, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (manager.getSelectedSize() == 0) {
                    Toast.makeText(root.getContext(), Strings.rom_clean_state_no_select, Toast.LENGTH_SHORT).show();
                    return;
                }

                // ask for confirmation before cleaning
                if (dialog == null) {
                    dialog = new AlertDialogView(v.getContext(), Layouts.dialog_default, false);
                    dialog.setContent(Strings.rom_clean_tip);
                    dialog.setListener(dialogListener);
                }
                dialog.show();
            }
        }
    };

    private View.OnClickListener dialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == Ids.alert_button_positive) {
                BaseApplication.getInstance().getCleanManager().startClean();
            }
            // Any button closes the dialog, but only the positive one starts the clean.
            dialog.dismiss();
        }
    };

    /**
     * Only size progress and the end of a clean matter to this card; the percent, scan and
     * per-entry callbacks are left empty.
     */
    private CleanManager.CleanListener cleanListener = new CleanManager.CleanListener() {
        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onSizeProgress(int percent, long size) {
            holder.id(Ids.clean_size).text(FormatUtils.formatBytes(size));
        }

        @Override
        public void onScanned(long size) {
        }

        @Override
        public void onScanning(CleanManager.CleanEntry item) {
        }

        @Override
        public void onCleaned(long size) {
            String cleaned = root.getContext().getString(Strings.rom_clean_state_clean_size) + FormatUtils.formatBytes(size);
            Toast.makeText(root.getContext(), cleaned, Toast.LENGTH_SHORT).show();
            // After a clean the card shows what the manager still counts as cleanable, not the
            // freed amount.
            long cleanableSize = BaseApplication.getInstance().getCleanManager().getTotalSize();
            holder.id(Ids.clean_size).text(FormatUtils.formatBytes(cleanableSize));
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
        // Paired with the removal in unbind, so each bind adds one listener.
        manager.addListener(cleanListener);

        long cleanableSize = manager.getTotalSize();
        holder.id(Ids.clean_size).text(FormatUtils.formatBytes(cleanableSize));
    }
}
