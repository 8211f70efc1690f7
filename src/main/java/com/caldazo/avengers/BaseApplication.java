/*
 * Holds the app-wide objects and starts them when the process comes up. attachBaseContext
 * publishes the static instance before onCreate runs. onCreate starts one background HandlerThread
 * and hands its looper to the CPU, battery and memory managers, each attached before it is
 * started. It then builds the clean manager and preference store, registers the job creator,
 * cancels all pending jobs, starts the service and loads a native library. Each manager getter
 * returns null until onCreate has finished.
 */
package com.caldazo.avengers;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.evernote.android.job.JobManager;
import com.caldazo.avengers.cleaner.CleanManager;
import com.caldazo.avengers.data.PreferenceStore;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.service.AppJobCreator;
import com.caldazo.avengers.service.ServiceStarter;

public class BaseApplication extends Application {

    /**
     * Set in attachBaseContext, so getInstance returns null only before the framework attaches the
     * base context.
     */
    private static BaseApplication instance;
    /**
     * Whatever activity was last passed to setActivity; null until a caller sets it.
     */
    private FragmentActivity activity;
    private CpuManager coreManager;
    private BatteryManager batteryManager;
    private MemoryManager memoryManager;
    private CleanManager cleanManager;
    private PreferenceStore dataManager;

    public static BaseApplication getInstance() {
        return instance;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned here rather than in onCreate so code running during attach or early startup can
        // already reach the instance.
        instance = this;
    }

    public CpuManager getCoreManager() {
        return coreManager;
    }

    public BatteryManager getBatteryManager() {
        return batteryManager;
    }

    public MemoryManager getMemoryManager() {
        return memoryManager;
    }

    public CleanManager getCleanManager() {
        return cleanManager;
    }

    public PreferenceStore getDataManager() {
        return dataManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("manager_thread", Thread.MAX_PRIORITY);
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so start must come
        // before it.
        Looper looper = thread.getLooper();
        coreManager = new CpuManager();
        // All three managers share this one looper, so work they post through it runs one item at
        // a time on the same thread.
        coreManager.attachLooper(looper);
        coreManager.start();
        batteryManager = new BatteryManager(getApplicationContext());
        batteryManager.attachLooper(looper);
        batteryManager.start();
        memoryManager = new MemoryManager(getApplicationContext());
        memoryManager.attachLooper(looper);
        memoryManager.start();
        cleanManager = new CleanManager();
        cleanManager.init(this);
        dataManager = new PreferenceStore(getApplicationContext());
        JobManager.create(this).addJobCreator(new AppJobCreator());
        // Clears every job already scheduled with JobManager, including jobs left from an earlier
        // run, right after the creator is registered.
        JobManager.instance().cancelAll();
        ServiceStarter.start();
        System.loadLibrary("cipher");
    }
}
