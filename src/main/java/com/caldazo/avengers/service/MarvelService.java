/*
 * Runs as the app's background monitor. On creation it registers listeners with the CPU, battery
 * and memory managers, opens a writable SQLite database and starts a background HandlerThread.
 * Each reading updates the desktop float, status float, widgets and ongoing notification, and at
 * most once every four minutes per listener a row is queued to that thread, which inserts it into
 * the table chosen by the message tag. EventBus messages show, hide or restyle the two floating
 * views, and onDestroy unregisters everything and stops the thread before closing the database.
 */
package com.caldazo.avengers.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.helper.SettingsHelper;
import com.caldazo.avengers.helper.WidgetUpdater;
import com.caldazo.avengers.helper.WidgetViewFactory;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.manager.DesktopFloatManager;
import com.caldazo.avengers.manager.FloatingManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.manager.TemperatureWarning;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.common.util.NotificationUtil;
import com.caldazo.common.util.PackageUtil;
import com.caldazo.resource.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MarvelService extends Service {

    /**
     * Assigned only after the listeners and the database are set up, and it stays null when
     * onCreate stops early.
     */
    private ServiceHandler handler;

    private MarvelReceive receiver;

    private DatabaseHelper dbHelper;

    /**
     * Used only by the inserts in ServiceHandler, on the handler thread.
     */
    private SQLiteDatabase db;

    /**
     * Lets a client bound from the same process get this service object directly and call methods
     * such as getDbHelper.
     */
    public class LocalBinder extends Binder {
        public MarvelService getService() {
            return MarvelService.this;
        }
    }

    /**
     * Takes a pooled Message from the handler and delivers it to handleMessage on the service
     * thread after delay milliseconds; every caller here passes 0 and a ContentValues row.
     */
    private void sendMessage(int tag, int delay, Object obj) {
        Message message = handler.obtainMessage();
        message.what = tag;
        message.obj = obj;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Called after each CPU, memory and battery update and on every start command. While
     * notifications are enabled it calls startForeground again with the same id 100, which
     * replaces the shown notification with a fresh CPU temperature, RAM used percent and battery
     * temperature. Otherwise it leaves the foreground state and removes the notification.
     */
    private void updateNotification() {
        if (BaseApplication.getInstance().getDataManager().isNotifyEnabled()) {
            Context context = getApplicationContext();
            String title = PackageUtil.getAppName(getApplicationContext()) + " " + getString(R.string.notify_ongoing_title);
            startForeground(100, NotificationUtil.build(context, getString(R.string.notify_content_cpu) + " "
                            + FormatUtils.formatTemperature(CpuManager.getCpuTemperature()) + " | "
                            + getString(R.string.notify_content_ram) + " "
                            + MemoryManager.readUsedPercent(context) + "% | "
                            + getString(R.string.notify_content_battery) + " "
                            + FormatUtils.formatTemperature((int) BatteryManager.getBatteryInfo().temperature),
                    title, WidgetViewFactory.getActivityPendingIntent(context, "CPU_OPEN_MARVEL"),
                    PackageUtil.loadIcon(context, R.drawable.logo_marvel),
                    R.drawable.logo_notification, true));
        } else {
            stopForeground(true);
        }
    }

    /**
     * Maps the four tags to inserts: 1001 into cpu_temp, 1002 into cpu_ferq, 1003 into battery and
     * 1004 into memory, and any other tag is ignored. Running on the background thread keeps
     * database writes off the main thread.
     */
    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    db.insert("cpu_temp", null, (ContentValues) msg.obj);
                    break;
                case 1002:
                    db.insert("cpu_ferq", null, (ContentValues) msg.obj);
                    break;
                case 1003:
                    db.insert("battery", null, (ContentValues) msg.obj);
                    break;
                case 1004:
                    db.insert("memory", null, (ContentValues) msg.obj);
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder for each bind, and each one only points back at this instance.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Started before the checks below, so each early exit has to quit it to keep the thread
        // from running on.
        HandlerThread handlerThread = new HandlerThread("service_thread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // Without the application or its core manager there is nothing to listen to, so the
        // service stops itself.
        if (BaseApplication.getInstance() == null || BaseApplication.getInstance().getCoreManager() == null) {
            handlerThread.quit();
            stopSelf();
            return;
        }

        try {
            BaseApplication.getInstance().getCoreManager().addListener(cpuListener);
            BaseApplication.getInstance().getBatteryManager().register(batteryListener);
            BaseApplication.getInstance().getMemoryManager().addListener(memoryListener);
            dbHelper = new DatabaseHelper(getBaseContext());
            // Opening the database can throw, which lands in the catch below.
            db = dbHelper.getWritableDatabase();
        } catch (Throwable e) {
            // Takes back the listeners added before the failure, so no sample reaches the missing
            // handler.
            BaseApplication.getInstance().getCoreManager().removeListener(cpuListener);
            BaseApplication.getInstance().getBatteryManager().unregister(batteryListener);
            BaseApplication.getInstance().getMemoryManager().removeListener(memoryListener);
            handlerThread.quit();
            stopSelf();
            return;
        }
        // Created only once setup has succeeded.
        handler = new ServiceHandler(looper);

        // Floating views are brought up at start only if their settings are on, and later changes
        // arrive as EventBus messages.
        if (DesktopFloatManager.isEnabled()) {
            DesktopFloatManager.getInstance().show();
        }

        if (FloatingManager.isFloatingEnabled()) {
            FloatingManager.getInstance().postLayout();
        }

        // Subscribes onEventMainThread below.
        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        receiver = new MarvelReceive();
        // This registration delivers only screen off and screen on, so MarvelReceive's Wi-Fi and
        // Bluetooth branches are not reached through it.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate stopped early and took back what it had set up.
        if (handler == null) {
            return;
        }

        EventBus.getDefault().unregister(this);

        BaseApplication.getInstance().getCoreManager().removeListener(cpuListener);
        BaseApplication.getInstance().getBatteryManager().unregister(batteryListener);
        BaseApplication.getInstance().getMemoryManager().removeListener(memoryListener);

        // Stops the handler thread first, so no queued insert reaches the closed database.
        handler.getLooper().quit();
        // Closing the helper closes the database the inserts use.
        dbHelper.close();

        unregisterReceiver(receiver);
    }

    /**
     * EventBus calls this on the main thread for each posted EventMessage. For the two switch
     * types the data must hold a Boolean, and any type not tested here is ignored.
     */
    public void onEventMainThread(EventBusHelper.EventMessage msg) {
        if (msg.type == EventBusHelper.Type.FLOAT_DESKTOP_SWITCH) {
            if ((boolean) msg.data) {
                DesktopFloatManager.getInstance().show();
            } else {
                DesktopFloatManager.getInstance().hide();
            }
        } else if (msg.type == EventBusHelper.Type.FLOAT_STATUS_SWITCH) {
            if ((boolean) msg.data) {
                FloatingManager.getInstance().postLayout();
            } else {
                FloatingManager.getInstance().postHide();
            }
        } else if (msg.type == EventBusHelper.Type.THEME_SWITCH || msg.type == EventBusHelper.Type.FLOAT_DESKTOP_TRANS) {
            DesktopFloatManager.getInstance().refreshBackground();
        } else if (msg.type == EventBusHelper.Type.FLOAT_DESKTOP_STYLE) {
            DesktopFloatManager.getInstance().refreshStyle();
        } else if (msg.type == EventBusHelper.Type.FLOAT_STATUS_STYLE) {
            FloatingManager.getInstance().postRefresh();
        } else if (msg.type == EventBusHelper.Type.FLOAT_STATUS_TRANS) {
            FloatingManager.getInstance().postColors();
        }
    }

    /**
     * Its three timestamps start at 0, so the first changed temperature and the first frequency
     * list are stored at once, and the first stored temperature also triggers a cleanup.
     */
    private CpuManager.CpuListener cpuListener = new CpuManager.CpuListener() {

        private long lastTempSave = 0L;
        private long lastFreqSave = 0L;
        private long lastCleanup = 0L;

        @Override
        public void onTemperature(int temp, boolean isChange) {
            // An unchanged temperature neither refreshes any view nor gets stored.
            if (!isChange) {
                return;
            }

            String tempString = FormatUtils.formatTemperature(temp);
            DesktopFloatManager.getInstance().setCpuTemp(tempString);
            FloatingManager.getInstance().postCpuText(tempString);
            TemperatureWarning.showWarning(temp, 0);
            WidgetUpdater.refreshWidgets(getApplicationContext());
            updateNotification();

            // Store at most one sample every four minutes
            long now = System.currentTimeMillis();
            // With 240 seconds of spacing, readings 60 and 250 seconds after a stored one give one
            // skip, then one new row.
            if (now - lastTempSave < 240 * 1000) {
                return;
            }
            lastTempSave = now;
            ContentValues contentValues = new ContentValues();
            contentValues.put("time", FormatUtils.roundTime(System.currentTimeMillis()));
            contentValues.put("temp", temp);
            // The foreground package is added only when one is found; otherwise the row carries no
            // package value.
            String runningPkg = AppUtils.getForegroundPackage(getApplicationContext());
            if (runningPkg != null) {
                contentValues.put("package", runningPkg);
            }
            sendMessage(1001, 0, contentValues);
            // Purge old records once a day
            if (now - lastCleanup > 24 * 60 * 60 * 1000) {
                lastCleanup = now;
                dbHelper.clearExpired();
            }
        }

        @Override
        public void onFrequencies(List<Integer> frequencies) {
            // Unlike the temperature path, frequency lists update no views and are only sampled
            // for storage.
            if (System.currentTimeMillis() - lastFreqSave < 240 * 1000) {
                return;
            }
            lastFreqSave = System.currentTimeMillis();
            StringBuilder stringBuilder = new StringBuilder();
            // Values are joined with a trailing comma, so [1200, 800] becomes "1200,800,".
            for (Integer item : frequencies) {
                stringBuilder.append(item);
                stringBuilder.append(",");
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("time", FormatUtils.roundTime(System.currentTimeMillis()));
            contentValues.put("freq", stringBuilder.toString());
            String runningPkg = AppUtils.getForegroundPackage(getApplicationContext());
            if (runningPkg != null) {
                contentValues.put("package", runningPkg);
            }
            sendMessage(1002, 0, contentValues);
        }
    };

    private MemoryManager.MemoryListener memoryListener = new MemoryManager.MemoryListener() {

        // initialTotal is read once, on the first update, and reused after that.
        private long lastSave = 0;
        private long initialTotal = 0;

        @Override
        public void onMemoryUpdate(long avail) {
            if (initialTotal == 0) {
                initialTotal = MemoryManager.getTotalMemory();
            }
            // With a total of 4000 and 1000 available, (3000 / 4000) * 100 gives 75 after the
            // cast.
            int usedPercent = (int) ((initialTotal - avail) * 1.0f / initialTotal * 100);
            DesktopFloatManager.getInstance().setMemory(String.valueOf(usedPercent) + "%");
            FloatingManager.getInstance().postRamText(String.valueOf(usedPercent) + "%");
            WidgetUpdater.refreshWidgets(getApplicationContext());
            updateNotification();

            if (System.currentTimeMillis() - lastSave < 240 * 1000) {
                return;
            }
            lastSave = System.currentTimeMillis();
            ContentValues contentValues = new ContentValues();
            contentValues.put("time", FormatUtils.roundTime(System.currentTimeMillis()));
            contentValues.put("avail", avail);
            sendMessage(1004, 0, contentValues);
        }
    };

    private BatteryManager.BatteryListener batteryListener = new BatteryManager.BatteryListener() {

        private long lastSave = 0L;

        @Override
        public void onBatteryUpdate(MarvelModel.BatteryInfo batteryInfo) {
            // A null sample is dropped before any view or record is touched.
            if (batteryInfo == null) {
                return;
            }
            String temp = FormatUtils.formatTemperature((int) batteryInfo.temperature);
            DesktopFloatManager.getInstance().setBatteryTemp(temp);
            FloatingManager.getInstance().postBatText(temp);
            TemperatureWarning.showWarning((int) batteryInfo.temperature, 1);
            WidgetUpdater.refreshWidgets(getApplicationContext());
            updateNotification();

            if (System.currentTimeMillis() - lastSave < 240 * 1000) {
                return;
            }
            lastSave = System.currentTimeMillis();
            ContentValues contentValues = new ContentValues();
            contentValues.put("time", FormatUtils.roundTime(System.currentTimeMillis()));
            // Stores the rounded product of level and scale along with the integer temperature.
            contentValues.put("level", Math.round(batteryInfo.level * batteryInfo.scale));
            contentValues.put("temp", (int) batteryInfo.temperature);
            sendMessage(1003, 0, contentValues);

            // Runs only after a battery row is stored, not on every update.
            SettingsHelper.onBatteryRecord();
        }

        @Override
        public void onBatteryRemove(MarvelModel.BatteryInfo batteryInfo) {
            // A removed battery only refreshes the notification and never stores anything.
            updateNotification();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request refreshes the notification and keeps the base class's default restart
        // mode.
        updateNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * May be null if onCreate stopped before it built the helper.
     */
    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }
}
