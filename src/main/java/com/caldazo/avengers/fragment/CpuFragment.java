/*
 * Builds the CPU page's card list once per view from the live CPU info and the history stored by
 * DatabaseHelper, then hands it to the adapter in one call. An optional usage-access prompt comes
 * first. It is followed by the live CPU cards, which all share one CpuInfo, then the device card,
 * then the history cards, which all share the same temperature and frequency lists. Last come the
 * rank header and one row per recorded app that still resolves on the device. The database is
 * opened, read three times and closed before any model is built.
 */
package com.caldazo.avengers.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.caldazo.avengers.R;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.model.MarvelModel.ModelType;
import com.caldazo.avengers.utils.UsageAccessUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The CPU page: live usage, temperature and frequencies, the device card, then the last day's
 * history and the apps ranked by the CPU temperature while they were in front.
 */
public class CpuFragment extends SwipeFragment {

    @Override
    protected void loadData() {
        Context context = getContext();
        // Read once and shared by reference with every card and with the device rows, so all of
        // them show the same sample.
        MarvelModel.CpuInfo cpuInfo = CpuManager.getCpuInfo();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        List<MarvelModel.TempRecord> tempHistory = databaseHelper.getTempHistory();
        List<MarvelModel.FreqRecord> freqHistory = databaseHelper.getFreqHistory();
        List<MarvelModel.AppInfo> appTemps = databaseHelper.getAppTemps();
        // Closed right after the three reads; the results are plain lists, so nothing below needs
        // the open database.
        databaseHelper.close();

        List<MarvelModel> models = new ArrayList<>();
        // The foreground app behind the rank is read from the usage stats.
        if (!UsageAccessUtils.isGranted(context)) {
            // Added first, so the prompt sits above every other card; its extra carries the
            // settings action that opens the usage-access screen.
            MarvelModel permission = new MarvelModel(ModelType.COMMON_PERMISSION);
            permission.extra = Settings.ACTION_USAGE_ACCESS_SETTINGS;
            permission.text = getText(R.string.permission_usage_access);
            models.add(permission);
        }
        // The order of this array is the order in which the live cards are shown.
        for (ModelType type : new ModelType[] {ModelType.CPU_SUMMARY, ModelType.CPU_TEMPS,
                ModelType.CPU_FREQS_SINGLE, ModelType.CPU_FREQS_MULTI}) {
            MarvelModel model = new MarvelModel(type);
            model.cpuInfo = cpuInfo;
            models.add(model);
        }
        MarvelModel device = new MarvelModel(ModelType.CPU_DEVICE);
        device.data = getString(R.string.device_title);
        device.deviceItems = getDeviceItems(cpuInfo);
        models.add(device);
        // Each history card receives both lists, whichever of them it charts.
        for (ModelType type : new ModelType[] {ModelType.ANALYSIS_CPU_TEMP, ModelType.ANALYSIS_CPU_FREQ_SINGLE,
                ModelType.ANALYSIS_CPU_FREQ_MULTI}) {
            MarvelModel model = new MarvelModel(type);
            model.cpuInfo = cpuInfo;
            model.tempHistory = tempHistory;
            model.freqHistory = freqHistory;
            models.add(model);
        }
        List<MarvelModel> appRows = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        for (MarvelModel.AppInfo app : appTemps) {
            try {
                // Flags 0 ask only for the basic ApplicationInfo, which is enough for the icon and
                // the label; the AppInfo read from the database is filled in place.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.packageName, 0);
                app.icon = applicationInfo.loadIcon(packageManager);
                app.name = applicationInfo.loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since its temperatures were recorded
                continue;
            }
            // Rows keep the order of getAppTemps, so the hottest app comes first.
            MarvelModel model = new MarvelModel(ModelType.APP_INO_ITEM);
            model.appInfo = app;
            appRows.add(model);
        }
        // The rank header shows its empty tip when no row follows.
        MarvelModel rank = new MarvelModel(ModelType.ANALYSIS_RANK);
        // Counts only the rows that resolved. For example, 5 stored packages with 2 of them
        // uninstalled give 3 here, not 5.
        rank.data = appRows.size();
        models.add(rank);
        // The rows are appended after the header so that they follow it in the list.
        models.addAll(appRows);
        adapter.setData(models);
    }

    /**
     * Builds the nine key/value rows of the device card, in the order they are displayed.
     */
    private List<MarvelModel.DeviceItem> getDeviceItems(MarvelModel.CpuInfo cpuInfo) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Diagonal in inches: pixels over dots per inch on each axis, then the hypotenuse. For
        // example, 1080/400 = 2.7 and 1920/400 = 4.8 give about 5.5.
        double inches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        // The cores are described by their highest frequencies, e.g. "4 x 1800 mhz".
        List<Integer> maxFreqs = new ArrayList<>();
        // One maximum per core index, with the core count taken from the size of cpuInfo.freqs.
        for (int i = 0; i < cpuInfo.freqs.size(); i++) {
            maxFreqs.add(CpuManager.getMaxFreq(i));
        }

        List<MarvelModel.DeviceItem> items = new ArrayList<>();
        items.add(newItem(R.string.device_model, Build.MANUFACTURER + " " + Build.MODEL, R.drawable.logo_marvel));
        items.add(newItem(R.string.device_android, Build.VERSION.RELEASE + " "
                + FormatUtils.androidVersionName(Build.VERSION.SDK_INT), R.drawable.logo_notification));
        items.add(newItem(R.string.device_resolution,
                FormatUtils.formatResolution(metrics.widthPixels, metrics.heightPixels), R.drawable.setting_rotation_on));
        items.add(newItem(R.string.device_screen,
                FormatUtils.formatInches(String.format(Locale.US, "%.1f", inches)), R.drawable.setting_rotation_on));
        items.add(newItem(R.string.device_density,
                FormatUtils.formatDpi((int) metrics.xdpi, (int) metrics.ydpi), R.drawable.setting_rotation_on));
        items.add(newItem(R.string.device_processor, cpuInfo.name, R.drawable.tab_1_cpu));
        items.add(newItem(R.string.device_cores, FormatUtils.formatFrequencySummary(maxFreqs), R.drawable.mini_cpu));
        items.add(newItem(R.string.device_ram, FormatUtils.formatMegabytes(MemoryManager.getTotalMemory()), R.drawable.tab_1_ram));
        items.add(newItem(R.string.device_storage, FormatUtils.formatMegabytes(MemoryManager.getTotalStorage()), R.drawable.mem_clean));
        return items;
    }

    private MarvelModel.DeviceItem newItem(int key, String value, int icon) {
        MarvelModel.DeviceItem item = new MarvelModel.DeviceItem();
        item.key = getString(key);
        item.value = value;
        item.icon = icon;
        return item;
    }
}
