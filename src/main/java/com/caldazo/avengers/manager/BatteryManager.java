/*
 * Turns each battery broadcast into one shared reading, a rolling list of level percents and
 * listener callbacks. start registers the receiver on the context given to the constructor. Each
 * broadcast then overwrites the static reading, appends its percent and notifies every registered
 * listener, adding a removal call when the battery is reported absent. The static reading outlives
 * any one manager, but getBatteryInfo returns null until some manager has been constructed.
 */
package com.caldazo.avengers.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.caldazo.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the sticky ACTION_BATTERY_CHANGED broadcast. The latest reading is kept in a static for
 * getBatteryInfo; listeners and the level history are served on the main looper, where the
 * receiver runs.
 */
public class BatteryManager extends BaseManager {

    /**
     * Shared by every instance and reset to an empty reading with scale 100 by each constructor,
     * so a second manager discards the first one's values.
     */
    private static MarvelModel.BatteryInfo batteryInfo;

    private Context context;
    /**
     * Notified in registration order; a listener added twice is called twice, and unregister
     * removes only one occurrence.
     */
    private List<BatteryListener> listeners = new ArrayList<>();
    // level percent, newest last
    private List<Integer> percents = new ArrayList<>();

    public BatteryManager(Context context) {
        this.context = context;
        // An empty reading until the first broadcast arrives.
        batteryInfo = new MarvelModel.BatteryInfo();
        batteryInfo.scale = 100;
    }

    public interface BatteryListener {
        void onBatteryUpdate(MarvelModel.BatteryInfo info);

        void onBatteryRemove(MarvelModel.BatteryInfo info);
    }

    @Override
    public void start(Looper looper) {
        super.start(looper);
        // The broadcast is sticky, so the last reading is delivered right after registering.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static MarvelModel.BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void register(BatteryListener listener) {
        listeners.add(listener);
    }

    public void unregister(BatteryListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the live list, which the receiver keeps appending to and trimming, so callers see
     * later readings without calling again.
     */
    public List<Integer> getBatteryPercents() {
        return percents;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Filled in place, so the cards' models hold the latest reading when bound again.
            MarvelModel.BatteryInfo info = batteryInfo;
            int level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0);
            info.scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
            // Level over scale gives the fraction, e.g. 45 of 100 is 0.45; scale falls back to 100
            // when the extra is missing.
            info.level = (float) level / info.scale;
            info.status = intent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, 0);
            info.health = intent.getIntExtra(android.os.BatteryManager.EXTRA_HEALTH, 0);
            info.plugType = intent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
            info.voltage = intent.getIntExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 0);
            // tenths of a degree Celsius
            info.temperature = intent.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;

            // Stored as a whole percent by truncation: 0.45 becomes 45.
            percents.add((int) (info.level * 100));
            // Keeps only the newest 100 percents; the 101st reading drops index 0, the oldest.
            if (percents.size() > 100) {
                percents.remove(0);
            }
            // A broadcast without the extra counts as present, so removal is signaled only on an
            // explicit false.
            boolean present = intent.getBooleanExtra(android.os.BatteryManager.EXTRA_PRESENT, true);
            // Iterates a copy so a listener may register or unregister from its callback without
            // disturbing the loop; each listener gets the update first, then the removal call when
            // the battery is absent.
            for (BatteryListener listener : new ArrayList<>(listeners)) {
                listener.onBatteryUpdate(info);
                if (!present) {
                    listener.onBatteryRemove(info);
                }
            }
        }
    };
}
