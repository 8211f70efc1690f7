/*
 * Device helpers for other apps: the foreground package from recent usage events, a package's
 * storage sizes, and the running apps with their memory, which can then be killed. getRunningApps
 * builds MarvelModel.AppInfo entries with a package name, label, icon and summed RAM, and killApps
 * consumes them; cleanMemory chains the two. Both the listing and its filter read the
 * KEY_CLEAN_WHITELIST string set from the application's data manager. Package sizes come back only
 * through the IPackageStatsObserver, which on O and later is called before getPackageSize returns.
 */
package com.caldazo.avengers.utils;

import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.os.RemoteException;
import android.os.storage.StorageManager;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.R;
import com.caldazo.avengers.model.MarvelModel;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUtils {

    // Kills the running background apps, except this one and the whitelisted ones.
    public static void cleanMemory(Context context) {
        List<MarvelModel.AppInfo> apps = getRunningApps(context);
        // Null means the process list was unavailable; an empty list still goes to killApps and
        // frees nothing.
        if (apps != null) {
            killApps(context, apps);
        }
    }

    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel, unlike execute(), which queues them one
        // after another on a serial executor on newer platforms.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    // The package last moved to the foreground in the past minute; null when unknown or when
    // usage access is not granted.
    public static String getForegroundPackage(Context context) {
        // Context.USAGE_STATS_SERVICE is only available from LOLLIPOP_MR1, so older devices get no
        // answer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return null;
        }
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Only the last 60 seconds are queried, so an app that came to the foreground earlier and
        // stayed there yields null.
        UsageEvents events = manager.queryEvents(now - 60 * 1000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        // Events come oldest first, so overwriting on each MOVE_TO_FOREGROUND leaves the latest
        // one; one reused Event object is refilled for each event.
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }

    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        return context.getPackageManager().getInstalledPackages(flags);
    }

    // Reports the package's code, data and cache sizes to the observer. On O and later the sizes
    // come from StorageStatsManager and the observer is called here; before O the hidden
    // PackageManager.getPackageSizeInfo calls it.
    public static void getPackageSize(Context context, String packageName, IPackageStatsObserver.Stub observer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageStats stats = new PackageStats(packageName);
            boolean succeeded = false;
            try {
                StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                // UUID_DEFAULT is the primary internal volume, and the stats are for the current
                // user's handle.
                StorageStats storageStats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
                stats.codeSize = storageStats.getAppBytes();
                // data bytes include the cache, PackageStats keeps them apart
                stats.dataSize = storageStats.getDataBytes() - storageStats.getCacheBytes();
                // For example, 50 MB of data bytes with 8 MB of cache gives dataSize 42 MB and
                // cacheSize 8 MB.
                stats.cacheSize = storageStats.getCacheBytes();
                succeeded = true;
            } catch (PackageManager.NameNotFoundException | IOException | SecurityException e) {
                // no stats for this package; the observer is told so
            }
            // Called on both outcomes; when the query failed, the stats are still unfilled and
            // succeeded is false.
            completed(observer, stats, succeeded);
        } else {
            try {
                Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                // Any failure here, including a missing method or an exception thrown inside it,
                // ends in the catch below and reports empty stats with succeeded false.
                method.invoke(context.getPackageManager(), packageName, observer);
            } catch (Exception e) {
                completed(observer, new PackageStats(packageName), false);
            }
        }
    }

    /**
     * Every direct delivery goes through here so the checked RemoteException of the binder
     * callback is handled in one place.
     */
    private static void completed(IPackageStatsObserver.Stub observer, PackageStats stats, boolean succeeded) {
        try {
            observer.onGetStatsCompleted(stats, succeeded);
        } catch (RemoteException e) {
            // a local observer does not throw
        }
    }

    public static int getUpgradeContent() {
        return R.string.upgrade_content;
    }

    public static String getUpgradePackage() {
        return "com.caldazo.marvel";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the own package lookup fails, the result is an empty string.
            return "";
        }
    }

    // The running apps grouped by package, without this app, the whitelisted apps and packages
    // that are not installed. Null when the running processes cannot be listed.
    public static List<MarvelModel.AppInfo> getRunningApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; callers treat null as unknown, not as nothing
        // running.
        if (processes == null) {
            return null;
        }
        Set<String> whitelist = BaseApplication.getInstance().getDataManager().getStringSet("KEY_CLEAN_WHITELIST");

        // pids of each package's processes
        Map<String, List<Integer>> pids = new LinkedHashMap<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process can host several packages, and each listed package gets its pid, so one
            // shared process counts toward every package in it.
            String[] packages = process.pkgList;
            if (packages == null || packages.length == 0) {
                // a process name is the package name, with ":name" for extra processes
                packages = new String[]{process.processName.split(":")[0]};
            }
            // For example, a process named "pkg.name:sync" with no package list is filed under
            // "pkg.name".
            for (String packageName : packages) {
                // Because they are filtered here, this app and whitelisted packages never reach
                // killApps through this list.
                if (packageName.equals(context.getPackageName()) || whitelist.contains(packageName)) {
                    continue;
                }
                List<Integer> list = pids.get(packageName);
                if (list == null) {
                    list = new ArrayList<>();
                    pids.put(packageName, list);
                }
                list.add(process.pid);
            }
        }

        PackageManager pm = context.getPackageManager();
        List<MarvelModel.AppInfo> apps = new ArrayList<>();
        for (Map.Entry<String, List<Integer>> entry : pids.entrySet()) {
            ApplicationInfo applicationInfo;
            try {
                // Names that resolve to no installed application are skipped and get no entry.
                applicationInfo = pm.getApplicationInfo(entry.getKey(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            MarvelModel.AppInfo app = new MarvelModel.AppInfo();
            app.packageName = entry.getKey();
            app.icon = applicationInfo.loadIcon(pm);
            app.name = applicationInfo.loadLabel(pm).toString();

            // getProcessMemoryInfo takes a primitive int array, so the boxed pid list is copied
            // into one.
            int[] array = new int[entry.getValue().size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = entry.getValue().get(i);
            }
            // One call measures all of the package's processes, and the loop sums their PSS into
            // app.ram.
            Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(array);
            if (memoryInfos != null) {
                // Example: processes of 20,480 KB and 4,096 KB give ram 25,165,824 bytes, which is
                // 24 MB.
                for (Debug.MemoryInfo memoryInfo : memoryInfos) {
                    // total PSS is in KB
                    app.ram += memoryInfo.getTotalPss() * 1024L;
                }
            }
            apps.add(app);
        }
        return apps;
    }

    // Kills the apps' background processes and returns the RAM they held.
    public static long killApps(Context context, List<MarvelModel.AppInfo> apps) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long freed = 0;
        for (MarvelModel.AppInfo app : apps) {
            // The returned total is the sum of the measured app.ram values, not a reading taken
            // after the kill.
            activityManager.killBackgroundProcesses(app.packageName);
            freed += app.ram;
        }
        return freed;
    }
}
