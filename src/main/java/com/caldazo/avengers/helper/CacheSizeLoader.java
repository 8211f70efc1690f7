/*
 * Collects the cache size of each package in a list, one query at a time, and hands the resulting
 * map to a callback. start resets state and calls requestNext, which posts a request for the
 * package at index to a main-looper handler. The handler starts the query with a SizeObserver,
 * whose reply stores the size and calls requestNext again. When index passes the end, a completion
 * message delivers sizes. runs and cancelled decide whether late replies and queued messages still
 * act.
 */
package com.caldazo.avengers.helper;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheSizeLoader {
    /**
     * The callback receives this same map, which the next start clears.
     */
    private Map<String, Long> sizes = new HashMap<>();
    private LoaderHandler handler = new LoaderHandler(Looper.getMainLooper());
    /**
     * Package names, queried in list order. With an empty list, the callback gets an empty map
     * right after start.
     */
    private List<String> paths;
    private int index = 0;
    private Callback callback;
    private boolean cancelled = false;
    // Counts the starts; a reply to a query of an earlier start is dropped.
    private int runs = 0;

    private class SizeObserver extends IPackageStatsObserver.Stub {
        private String packageName;
        /**
         * Captured when the query starts. If start A sets runs to 1 and start B then sets it to 2,
         * A's reply still carries 1 and is ignored.
         */
        private int run = runs;

        SizeObserver(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            if (run != runs) {
                return;
            }
            // Stores the cache size alone, what a clean frees; a failed query records 0 so the
            // sequence still advances.
            long cacheSize = succeeded ? pStats.cacheSize : 0L;
            sizes.put(packageName, cacheSize);
            requestNext();
        }
    }

    public interface Callback {
        void onSizesLoaded(Map<String, Long> sizes);
    }

    private class LoaderHandler extends Handler {
        static final int KEY_REQUEST = 1000;
        static final int KEY_COMPLETE = 1001;

        LoaderHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message message) {
            // cancel only sets this flag. A reply still in flight may call requestNext, but the
            // message it posts is dropped here, so the chain ends.
            if (cancelled) {
                return;
            }
            switch (message.what) {
                case KEY_REQUEST: {
                    queryCacheSize((String) message.obj);
                    break;
                }
                case KEY_COMPLETE: {
                    callback.onSizesLoaded(sizes);
                    break;
                }
            }
        }

        private void queryCacheSize(String packageName) {
            AppUtils.getPackageSize(BaseApplication.getInstance(), packageName, new SizeObserver(packageName));
        }
    }

    public void start(List<String> paths, Callback callback) {
        index = 0;
        runs++;
        // Drops what an earlier start still has queued, so only one chain runs.
        handler.removeCallbacksAndMessages(null);
        sizes.clear();
        this.paths = paths;
        this.callback = callback;
        this.cancelled = false;
        requestNext();
    }

    private void requestNext() {
        if (index < paths.size()) {
            Message message = handler.obtainMessage(LoaderHandler.KEY_REQUEST);
            message.obj = paths.get(index);
            handler.sendMessage(message);
            index++;
        } else {
            Message message = handler.obtainMessage(LoaderHandler.KEY_COMPLETE);
            handler.sendMessage(message);
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
