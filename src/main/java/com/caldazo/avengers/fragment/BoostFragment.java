/*
 * Shows the running apps that can be killed, with their total memory, and kills them one second
 * later. It then posts the freed amount and completion on the bus and replaces the list with a
 * single result card. A null app list means killing is not supported, and an empty one means
 * nothing needs doing. The pending kill is cancelled when the view goes away.
 */
package com.caldazo.avengers.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running apps that may be killed, kills them a moment later and ends on the result card.
 */
public class BoostFragment extends SwipeFragment {

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by loadData and read by boostTask, which is scheduled only when the list has apps.
     */
    private List<MarvelModel.AppInfo> apps;

    private Runnable boostTask = new Runnable() {
        @Override
        public void run() {
            Context context = getContext();
            // The fragment may be detached by the time the post runs, and without a context
            // nothing is killed.
            if (context == null) {
                return;
            }
            long freed = AppUtils.killApps(context, apps);
            // BOOST_SCAN carries the freed amount, and BOOST_COMPLETE follows it.
            EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.BOOST_SCAN, freed));
            EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.BOOST_COMPLETE));

            MarvelModel done = new MarvelModel(MarvelModel.ModelType.RAM_BOOST_DONE);
            done.data = freed;
            List<MarvelModel> models = new ArrayList<>();
            models.add(done);
            adapter.setData(models);
        }
    };

    @Override
    protected void loadData() {
        List<MarvelModel> models = new ArrayList<>();
        apps = AppUtils.getRunningApps(getContext());
        if (apps == null) {
            models.add(new MarvelModel(MarvelModel.ModelType.RAM_BOOST_NOT_SUPPORT));
        } else if (apps.isEmpty()) {
            models.add(new MarvelModel(MarvelModel.ModelType.RAM_BOOST_NO_NEED));
        } else {
            long total = 0;
            for (MarvelModel.AppInfo app : apps) {
                // The header's total is the sum of each listed app's ram.
                total += app.ram;
            }
            MarvelModel header = new MarvelModel(MarvelModel.ModelType.RAM_BOOST_HEADER);
            header.data = total;
            models.add(header);
            for (MarvelModel.AppInfo app : apps) {
                MarvelModel task = new MarvelModel(MarvelModel.ModelType.RAM_BOOST_TASKS);
                task.data = app;
                models.add(task);
            }
            // The list shows for a moment before the apps are killed.
            handler.postDelayed(boostTask, 1000);
        }
        adapter.setData(models);
    }

    @Override
    public void onDestroyView() {
        // Removing the pending kill keeps it from running after the view is destroyed.
        handler.removeCallbacks(boostTask);
        super.onDestroyView();
    }
}
