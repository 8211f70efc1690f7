/*
 * Samples available RAM on the worker looper started through BaseManager and delivers each sample
 * to listeners on the main thread. A worker message 1001 or 1998 reads available memory, sends it
 * to the main side as message 2001 and schedules the next 1001 after interval, so sampling repeats
 * only while status is RUNNING. On the main side each sample goes to every listener, then into a
 * usage history of at most 100 percentages. Static helpers read RAM and data-partition storage
 * figures directly.
 */
package com.caldazo.avengers.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class MemoryManager extends BaseManager {
    private Context context;
    private List<MemoryListener> listeners;
    private List<Integer> history;
    /**
     * Total RAM read once in start; percentages in recordUsage are taken against this value.
     */
    private long initialTotal = 0;

    public MemoryManager(Context context) {
        this.context = context;
    }

    @Override
    public void start(Looper looper) {
        super.start(looper);
        history = new ArrayList<>();
        initialTotal = getTotalMemory();
    }

    public interface MemoryListener {
        void onMemoryUpdate(long available);
    }

    public long getAvailableMemory() {
        return readAvailMemory(context);
    }

    private void requestUpdate() {
        if (status != Status.RUNNING) {
            return;
        }
        // Sends the sample before rescheduling; any status other than RUNNING ends the chain,
        // because no next 1001 is queued.
        sendMainMessage(2001, 0, getAvailableMemory());
        sendWorkerMessageDelayed(1001, interval);
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 1001:
            case 1998:
                requestUpdate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleMainMessage(Message msg) {
        // With no listener registered the sample is dropped, so the history grows only while
        // listeners exist.
        if (listeners == null) {
            return;
        }
        switch (msg.what) {
            case 2001:
                for (MemoryListener listener : listeners) {
                    listener.onMemoryUpdate((long) msg.obj);
                }
                recordUsage((long) msg.obj);
                break;
            default:
                break;
        }
    }

    private void recordUsage(long avail) {
        // Example: initialTotal 4,000,000,000 and avail 1,000,000,000 give 0.75, stored as 75;
        // once the list passes 100 entries the oldest is removed.
        float percent = (float) (initialTotal - avail) / initialTotal;
        history.add((int)(percent * 100));
        if (history.size() > 100) {
            history.remove(0);
        }
    }

    public void addListener(MemoryListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(MemoryListener listener) {
        if (listeners == null) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public List<Integer> getHistory() {
        // Returns the live list itself, which is null before start.
        return history;
    }

    public static long readAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static long readUsedMemory(Context context) {
        return getTotalMemory() - readAvailMemory(context);
    }

    /**
     * Float fraction of total RAM that is free; the total is re-read from /proc/meminfo on each
     * call.
     */
    public static float readAvailableFraction(Context context) {
        float avail = readAvailMemory(context);
        float total = getTotalMemory();
        return avail / total;
    }

    // Reads MemTotal (first line of /proc/meminfo) in bytes
    public static long getTotalMemory() {
        // Stays 0 if the file can't be opened or parsed; the exception is printed, not thrown.
        long total = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String line = br.readLine();
            String[] parts = line.split("\\s+");
            total = 1024L * Long.valueOf(parts[1]);
            br.close();
            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    public static int readUsedPercent(Context context) {
        float available = readAvailableFraction(context);
        // Truncated toward zero: a fraction of 0.255 gives 100 * 0.745 = 74.5, returned as 74.
        return (int) (100 * (1 - available));
    }

    /**
     * Bytes free on the data partition: block size times available blocks.
     */
    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availCount = statFs.getAvailableBlocks();
        return blockSize * availCount;
    }

    public static long getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        return blockSize * blockCount;
    }
}
