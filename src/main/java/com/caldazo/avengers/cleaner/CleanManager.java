/*
 * Holds the result of a one-time junk scan and deletes the entries the user checks. init starts a
 * scan thread that walks the clean types in TYPES order and posts each entry it finds to the main
 * looper. App caches are measured last, and only their completion sets SCANNED and calls
 * onScanned. startClean copies the checked entries and deletes them on another thread. finishClean
 * then updates sizes, drops emptied entries and reports on the main looper. Each entry's checked
 * flag is the single record of what startClean deletes.
 */
package com.caldazo.avengers.cleaner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.caldazo.avengers.helper.CacheSizeLoader;
import com.caldazo.avengers.utils.AppUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scans the storage for junk once, at start, and deletes what is checked. Scanning and deleting
 * run on their own threads; entries, state and every listener call live on the main looper.
 * Clean types: 1 app caches, 2 system cache, 3 ad folders, 5 leftovers of uninstalled apps,
 * 6 APK files.
 */
public class CleanManager {

    /**
     * The scan moves INIT through SCANNING to SCANNED, and each clean through CLEANING to CLEANED.
     * Cleaning is accepted from SCANNED or CLEANED, so it can run again.
     */
    public enum State {
        INIT, SCANNING, SCANNED, CLEANING, CLEANED
    }

    /**
     * A later put with the same key into the same type replaces the earlier entry.
     */
    public static class CleanEntry {
        // the key of the entry: a package name for app caches, a path for everything else
        public String packageName;
        public String name;
        public long size;
        public boolean checked;
        // the clean type
        public int id;
    }

    /**
     * Every callback does nothing by default, so listeners override only what they need. All of
     * them are called on the main looper.
     */
    public abstract static class CleanListener {
        public void onProgress(int percent) {
        }

        public void onSizeProgress(int percent, long size) {
        }

        public void onScanProgress(int cleanType, int percent, long size) {
        }

        public void onScanning(CleanEntry item) {
        }

        public void onScanned(long size) {
        }

        public void onCleaned(long size) {
        }
    }

    // scan order; app caches come last because their sizes arrive on the main looper
    private static final int[] TYPES = {2, 3, 5, 6, 1};
    // folders that ad SDKs leave directly under the external storage
    private static final String[] AD_FOLDERS = {"ad", "ads", "adcache", ".adcache", "umeng", ".umeng", "baidu/ad"};
    /**
     * Files up to five levels below the external root are checked, and folders at the fifth level
     * are not entered.
     */
    private static final int APK_DEPTH = 5;

    private Context context;
    /**
     * The scan and clean threads post their results here rather than changing the maps or calling
     * listeners themselves.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CacheSizeLoader loader = new CacheSizeLoader();
    private List<CleanListener> listeners = new ArrayList<>();
    /**
     * Keyed by clean type. getEntries creates each type's map on first use.
     */
    private Map<Integer, Map<String, CleanEntry>> entries = new HashMap<>();
    // types the user unchecked; entries found later start unchecked too
    private Set<Integer> uncheckedTypes = new HashSet<>();
    private State state = State.INIT;
    /**
     * 0..100, covering either the whole scan or the current clean.
     */
    private int progress = 0;
    private long cleanedSize = 0;

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so no activity is held.
        this.context = context.getApplicationContext();
        state = State.SCANNING;
        // the thread starts on the main looper's first turn, as the first screen opens
        handler.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        scan();
                    }
                }, "clean_scan").start();
            }
        });
    }

    public State getState() {
        return state;
    }

    /**
     * Sums only the five types in TYPES.
     */
    public long getTotalSize() {
        long size = 0;
        for (int type : TYPES) {
            size += getSize(type);
        }
        return size;
    }

    /**
     * Walks every type map, so it matches exactly what startClean would collect.
     */
    public long getSelectedSize() {
        long size = 0;
        for (Map<String, CleanEntry> map : entries.values()) {
            for (CleanEntry entry : map.values()) {
                if (entry.checked) {
                    size += entry.size;
                }
            }
        }
        return size;
    }

    public long getCleanedSize() {
        return cleanedSize;
    }

    public int getProgress() {
        return progress;
    }

    public long getSize(int type) {
        long size = 0;
        for (CleanEntry entry : getEntries(type).values()) {
            size += entry.size;
        }
        return size;
    }

    // A type is checked when all its entries are; an empty type keeps the user's last choice.
    public boolean isChecked(int type) {
        Map<String, CleanEntry> map = getEntries(type);
        if (map.isEmpty()) {
            return !uncheckedTypes.contains(type);
        }
        for (CleanEntry entry : map.values()) {
            if (!entry.checked) {
                return false;
            }
        }
        return true;
    }

    /**
     * Recording the choice in uncheckedTypes also covers entries the scan adds after this call,
     * since addEntry reads the set.
     */
    public void setChecked(boolean checked, int type) {
        if (checked) {
            uncheckedTypes.remove(type);
        } else {
            uncheckedTypes.add(type);
        }
        for (CleanEntry entry : getEntries(type).values()) {
            entry.checked = checked;
        }
    }

    public void setChecked(boolean checked, int type, String packageName) {
        CleanEntry entry = getEntries(type).get(packageName);
        if (entry != null) {
            entry.checked = checked;
        }
    }

    /**
     * Never returns null. The live map is returned, in scan order, so changes a caller makes show
     * up in the sizes and in cleaning.
     */
    public Map<String, CleanEntry> getEntries(int type) {
        Map<String, CleanEntry> map = entries.get(type);
        if (map == null) {
            map = new LinkedHashMap<>();
            entries.put(type, map);
        }
        return map;
    }

    public void addListener(CleanListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CleanListener listener) {
        listeners.remove(listener);
    }

    public void startClean() {
        // Does nothing while scanning or already cleaning, or when no checked entry has any size,
        // so no thread starts without work.
        if ((state != State.SCANNED && state != State.CLEANED) || getSelectedSize() == 0) {
            return;
        }
        state = State.CLEANING;
        progress = 0;
        // The checked entries are collected on this thread before the clean thread starts, so
        // check changes made later do not alter this run.
        final List<CleanEntry> selected = new ArrayList<>();
        for (Map<String, CleanEntry> map : entries.values()) {
            for (CleanEntry entry : map.values()) {
                if (entry.checked) {
                    selected.add(entry);
                }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                clean(selected);
            }
        }, "clean_delete").start();
    }

    // ---- scanning, on the scan thread ----

    private void scan() {
        // Indices 0..3 passed to scanFiles are the positions of types 2, 3, 5 and 6 in TYPES.
        // Index 4 is the app caches.
        File external = Environment.getExternalStorageDirectory();
        PackageManager pm = context.getPackageManager();
        // installed packages and their labels
        final Map<String, String> apps = new LinkedHashMap<>();
        for (PackageInfo info : AppUtils.getInstalledPackages(context, 0)) {
            // Labels are loaded here, off the main thread, and later become the names of app-cache
            // entries.
            apps.put(info.packageName, info.applicationInfo.loadLabel(pm).toString());
        }

        // 2: this app's cache folders and the external cache folders of the other installed apps
        List<File> files = new ArrayList<>();
        // The children of this app's cache folders become the entries, not the folders themselves,
        // so cleaning leaves the folders in place.
        addChildren(files, context.getCacheDir());
        addChildren(files, context.getExternalCacheDir());
        for (String packageName : apps.keySet()) {
            File cache = new File(external, "Android/data/" + packageName + "/cache");
            // Only folders that exist are kept. This app's own external cache folder was already
            // added child by child above.
            if (!packageName.equals(context.getPackageName()) && cache.isDirectory()) {
                files.add(cache);
            }
        }
        scanFiles(0, files);
        // files already listed are not searched again for APKs
        List<File> listed = new ArrayList<>(files);

        // 3: ad folders
        files = new ArrayList<>();
        for (String name : AD_FOLDERS) {
            File folder = new File(external, name);
            if (folder.exists()) {
                files.add(folder);
            }
        }
        scanFiles(1, files);
        listed.addAll(files);

        // 5: data folders named after a package that is not installed
        files = new ArrayList<>();
        for (String parent : new String[]{"Android/data", "Android/obb"}) {
            File[] children = new File(external, parent).listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                String name = child.getName();
                // For example, "a.b" matches, while "obb", ".nomedia" or a name starting with a
                // digit do not. At least one dot is required.
                if (child.isDirectory() && name.matches("[a-zA-Z]\\w*(\\.[a-zA-Z]\\w*)+") && !apps.containsKey(name)) {
                    files.add(child);
                }
            }
        }
        scanFiles(2, files);
        listed.addAll(files);

        // 6: APK files
        files = new ArrayList<>();
        // listed holds the type 2, 3 and 5 items, and File.equals compares paths, so those items
        // and everything inside them are skipped.
        findApks(files, external, APK_DEPTH, listed);
        scanFiles(3, files);

        // 1: app caches, loaded one package at a time on the main looper; this app's cache is in 2
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Built on the main looper, where loader.start is called. The list's order also
                // sets the progress percents below.
                final List<String> packages = new ArrayList<>(apps.keySet());
                packages.remove(context.getPackageName());
                loader.start(packages, new CacheSizeLoader.Callback() {
                    @Override
                    public void onSizesLoaded(Map<String, Long> sizes) {
                        for (int i = 0; i < packages.size(); i++) {
                            String packageName = packages.get(i);
                            Long size = sizes.get(packageName);
                            if (size != null && size > 0) {
                                CleanEntry entry = new CleanEntry();
                                entry.packageName = packageName;
                                entry.name = apps.get(packageName);
                                entry.size = size;
                                entry.id = 1;
                                // Progress moves by position in the package list, including
                                // packages skipped for a null or zero size. With 40 packages, the
                                // tenth gives 10*100/40 = 25.
                                addEntry(TYPES.length - 1, entry, (i + 1) * 100 / packages.size());
                            }
                        }
                        // Runs even when nothing was found, so listeners always get the type's
                        // 100% call before onScanned.
                        finishType(TYPES.length - 1);
                        // Set only here, after the last type, so startClean waits for the app
                        // caches too.
                        state = State.SCANNED;
                        long total = getTotalSize();
                        // Iterating a copy lets a listener add or remove listeners inside its
                        // callback.
                        for (CleanListener listener : new ArrayList<>(listeners)) {
                            listener.onScanned(total);
                        }
                    }
                });
            }
        });
    }

    // Posts one entry per file, then the end of the type at index in TYPES.
    private void scanFiles(final int index, List<File> files) {
        // Sizes are measured on the scan thread, and only the finished entry and its percent are
        // posted. Posts run in order, so finishType comes after every entry of the type. An empty
        // list posts only finishType.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            final CleanEntry entry = new CleanEntry();
            entry.packageName = file.getAbsolutePath();
            entry.name = entry.packageName;
            entry.size = sizeOf(file);
            entry.id = TYPES[index];
            // For example, with 4 files the second gives 2*100/4 = 50.
            final int percent = (i + 1) * 100 / files.size();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addEntry(index, entry, percent);
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishType(index);
            }
        });
    }

    private void addEntry(int index, CleanEntry entry, int typePercent) {
        // A type unchecked during the scan keeps its later entries unchecked, matching isChecked's
        // rule for empty types.
        entry.checked = !uncheckedTypes.contains(entry.id);
        getEntries(entry.id).put(entry.packageName, entry);
        // Each of the five types is an equal fifth of the bar. Index 1 at 50 gives (100 + 50) / 5
        // = 30.
        progress = (index * 100 + typePercent) / TYPES.length;
        long typeSize = getSize(entry.id);
        long total = getTotalSize();
        for (CleanListener listener : new ArrayList<>(listeners)) {
            listener.onScanning(entry);
            listener.onScanProgress(entry.id, typePercent, typeSize);
            listener.onSizeProgress(progress, total);
            listener.onProgress(progress);
        }
    }

    private void finishType(int index) {
        // For example, finishing index 2 sets 3*100/5 = 60.
        progress = (index + 1) * 100 / TYPES.length;
        long typeSize = getSize(TYPES[index]);
        long total = getTotalSize();
        for (CleanListener listener : new ArrayList<>(listeners)) {
            listener.onScanProgress(TYPES[index], 100, typeSize);
            listener.onSizeProgress(progress, total);
            listener.onProgress(progress);
        }
    }

    private static void addChildren(List<File> files, File folder) {
        // A null folder, such as a missing external cache dir, or one that cannot be listed adds
        // nothing.
        File[] children = folder == null ? null : folder.listFiles();
        if (children != null) {
            for (File child : children) {
                files.add(child);
            }
        }
    }

    private static void findApks(List<File> apks, File folder, int depth, List<File> listed) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (listed.contains(child)) {
                continue;
            }
            if (child.isDirectory()) {
                if (depth > 1) {
                    findApks(apks, child, depth - 1, listed);
                }
            } else if (child.getName().toLowerCase().endsWith(".apk")) {
                apks.add(child);
            }
        }
    }

    /**
     * Returns a file's length, or the total over a folder's whole tree. A folder that cannot be
     * listed counts as 0.
     */
    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    // ---- cleaning, on the clean thread ----

    private void clean(final List<CleanEntry> selected) {
        // what is left of each entry after deleting it
        final long[] remains = new long[selected.size()];
        List<Integer> appCacheIndexes = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            CleanEntry entry = selected.get(i);
            if (entry.id != 1) {
                File file = new File(entry.packageName);
                delete(file);
                // Measuring after deletion leaves only what could not be removed. A 0 makes
                // finishClean drop the entry.
                remains[i] = sizeOf(file);
            } else {
                appCacheIndexes.add(i);
            }
            // selected is never empty here, because startClean requires a nonzero checked size.
            // App-cache entries count as done before the system call that frees them.
            final int percent = (i + 1) * 100 / selected.size();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress = percent;
                    for (CleanListener listener : new ArrayList<>(listeners)) {
                        listener.onProgress(percent);
                    }
                }
            });
        }
        // other apps' caches can only be freed by the system, all at once
        if (!appCacheIndexes.isEmpty() && !freeAppCaches()) {
            for (int i : appCacheIndexes) {
                remains[i] = selected.get(i).size;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishClean(selected, remains);
            }
        });
    }

    private void finishClean(List<CleanEntry> selected, long[] remains) {
        long cleaned = 0;
        for (int i = 0; i < selected.size(); i++) {
            CleanEntry entry = selected.get(i);
            // Math.max keeps an item that grew since the scan from lowering the total: scanned at
            // 10 MB with 12 MB left, it counts 0.
            cleaned += Math.max(0, entry.size - remains[i]);
            if (remains[i] == 0) {
                getEntries(entry.id).remove(entry.packageName);
            } else {
                // An entry with anything left stays listed at its new size, so a second clean
                // tries it again.
                entry.size = remains[i];
            }
        }
        // Replaced, not added to, so it reports only the latest clean.
        cleanedSize = cleaned;
        state = State.CLEANED;
        progress = 100;
        long total = getTotalSize();
        for (CleanListener listener : new ArrayList<>(listeners)) {
            for (int type : TYPES) {
                // Each type's size is sent again, so views show what is left after deleting.
                listener.onScanProgress(type, 100, getSize(type));
            }
            listener.onSizeProgress(100, total);
            listener.onProgress(100);
            listener.onCleaned(cleanedSize);
        }
    }

    private static void delete(File file) {
        // Children go first because File.delete removes only an empty folder. Failures are silent
        // and show up later as remains.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    // The hidden PackageManager.freeStorageAndNotify: asking for more space than there is makes
    // the system clear every app's cache. Returns false where it is missing or not permitted.
    private boolean freeAppCaches() {
        try {
            Class<?> observer = Class.forName("android.content.pm.IPackageDataObserver");
            Method method = PackageManager.class.getMethod("freeStorageAndNotify", long.class, observer);
            // A null observer means no completion callback, and returning from invoke without an
            // exception is taken as success.
            method.invoke(context.getPackageManager(), Long.MAX_VALUE, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
