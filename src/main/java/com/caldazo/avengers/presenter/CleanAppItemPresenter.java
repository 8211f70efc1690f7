/*
 * Shows one cleanable app entry with a check box. bind takes the entry from the model and, when
 * the package is still installed, loads its live icon and label from the package manager. It then
 * shows the entry's size and check state and subscribes to the event bus. Ticking the box reports
 * the new state to the shared clean manager by id and package name. A check-change event then
 * redraws the box from the entry's own checked field.
 */
package com.caldazo.avengers.presenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.cleaner.CleanManager;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.common.text.NameFormatter;
import com.caldazo.shared.res.Drawables;
import com.caldazo.shared.res.Ids;

import de.greenrobot.event.EventBus;

public class CleanAppItemPresenter extends BasePresenter {
    /**
     * Kept as a field so the click listener and the event callback both read the entry of the
     * latest bind.
     */
    private CleanManager.CleanEntry item;

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bind(MarvelModel model) {
        item = (CleanManager.CleanEntry) model.data;

        PackageManager pm = root.getContext().getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(item.packageName, PackageManager.GET_META_DATA);
            holder.id(Ids.icon).image(appInfo.loadIcon(pm));
            holder.id(Ids.desc).text(appInfo.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            // the package is gone; fall back to the stored name
            holder.id(Ids.icon).imageRes(Drawables.clean_app_icon);
            holder.id(Ids.desc).text(NameFormatter.format(item.name));
        }

        holder.id(Ids.size).text(FormatUtils.formatBytes(item.size));

        holder.id(Ids.item_check).checked(item.checked);
        holder.id(Ids.item_check).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A check box has already toggled by the time onClick runs, so isChecked gives the
                // new state.
                boolean checked = ((CheckBox) v).isChecked();
                BaseApplication.getInstance().getCleanManager().setChecked(checked, item.id, item.packageName);
            }
        });

        // Each register here must be paired with the unregister in unbind.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(EventBusHelper.EventMessage msg) {
        if (msg.type == EventBusHelper.Type.CLEAN_ITEM_CHECK) {
            holder.id(Ids.item_check).checked(item.checked);
        }
    }
}
