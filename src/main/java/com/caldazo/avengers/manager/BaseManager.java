/*
 * Base for samplers that split their work between a worker looper and the main looper. start
 * builds both handlers, marks the manager RUNNING and posts message 1998 to the worker. Subclasses
 * handle that message in handleWorkerMessage, reschedule with sendWorkerMessageDelayed and post
 * results with sendMainMessage for handleMainMessage. The two send helpers need start to have run
 * first, since the handlers are created there.
 */
package com.caldazo.avengers.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a manager's sampling on a worker looper and hands results to the main looper. Worker
 * message 1998 starts the work once start has run.
 */
public abstract class BaseManager {

    public enum Status {
        STOPPED,
        RUNNING
    }

    protected Status status = Status.STOPPED;
    // ms between two samples
    protected long interval = 2000;
    /**
     * Used only by the no-argument start, so attachLooper has to come before that call.
     */
    private Looper looper;
    private Handler workerHandler;
    private Handler mainHandler;

    public void attachLooper(Looper looper) {
        this.looper = looper;
    }

    public void start() {
        start(looper);
    }

    public void start(Looper looper) {
        // Each call to start builds new handlers; messages already queued on the old ones are
        // still delivered to this object.
        workerHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                handleWorkerMessage(msg);
            }
        };
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMainMessage(msg);
            }
        };
        // Set before the first message is posted; nothing in this class sets it back to STOPPED.
        status = Status.RUNNING;
        workerHandler.sendEmptyMessage(1998);
    }

    protected void sendMainMessage(int what, int arg1, Object obj) {
        // arg2 is always 0; receivers read only what, arg1 and obj.
        mainHandler.sendMessage(mainHandler.obtainMessage(what, arg1, 0, obj));
    }

    protected void sendWorkerMessageDelayed(int what, long delay) {
        workerHandler.sendEmptyMessageDelayed(what, delay);
    }

    protected void handleWorkerMessage(Message msg) {
    }

    protected void handleMainMessage(Message msg) {
    }
}
