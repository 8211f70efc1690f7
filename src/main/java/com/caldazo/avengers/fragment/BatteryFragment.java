/*
 * Builds the battery page's card list. It reads the live state and the stored records once,
 * computes daily use, and gives the adapter one model per card type. A permission card goes first
 * when system settings cannot be written. Every card shares the same info and record list, and
 * only the histogram card also gets the daily figures.
 */
package com.caldazo.avengers.fragment;

import android.provider.Settings;

import com.caldazo.avengers.R;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.model.MarvelModel.ModelType;
import com.caldazo.avengers.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The battery page: live state and the last day's levels, the saver modes, then the history.
 */
public class BatteryFragment extends SwipeFragment {

    @Override
    protected void loadData() {
        MarvelModel.BatteryInfo batteryInfo = BatteryManager.getBatteryInfo();
        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
        List<MarvelModel.BatteryRecord> batteryRecords = databaseHelper.getBatteryRecords();
        // dailyUse treats the first row as day 0 and the last as the newest, so these rows must
        // come oldest first.
        List<Integer> dailyUse = dailyUse(databaseHelper.getBatteryDays(), batteryInfo.scale);
        // Closed before the models are built, since both lists have already been read out.
        databaseHelper.close();

        List<MarvelModel> models = new ArrayList<>();
        // The saver modes and the detail switches change system settings.
        if (!PermissionUtils.canWriteSettings(getContext())) {
            MarvelModel permission = new MarvelModel(ModelType.COMMON_PERMISSION);
            // The extra carries the settings action that grants this permission.
            permission.extra = Settings.ACTION_MANAGE_WRITE_SETTINGS;
            permission.text = getText(R.string.permission_write_settings);
            models.add(permission);
        }
        // This array order is the card order on the page.
        for (ModelType type : new ModelType[] {ModelType.BAT_SUMMARY, ModelType.BAT_DETAIL, ModelType.BAT_LEVELS,
                ModelType.BAT_TEMPS, ModelType.BAT_SAVE_SUMMARY, ModelType.BAT_SAVE_MOST, ModelType.BAT_SAVE_CUSTOM,
                ModelType.BAT_SAVE_AUTO, ModelType.BAT_HISTORY_SUMMARY, ModelType.BAT_HISTORY_HIST,
                ModelType.BAT_HISTORY_DETAIL}) {
            MarvelModel model = new MarvelModel(type);
            model.batteryInfo = batteryInfo;
            model.batteryRecords = batteryRecords;
            if (type == ModelType.BAT_HISTORY_HIST) {
                model.data = dailyUse;
            }
            models.add(model);
        }
        adapter.setData(models);
    }

    // The battery used on each day from the oldest row's day to today, oldest first: the percent
    // of the scale that the level fell from one reading to the next. A rise while charging does
    // not count.
    private static List<Integer> dailyUse(List<MarvelModel.BatteryRecord> records, int scale) {
        List<Integer> days = new ArrayList<>();
        if (records.isEmpty()) {
            return days;
        }
        long firstDay = startOfDay(records.get(0).time);
        // A stored time is rounded to the minute, so the newest row may be just past midnight.
        long last = Math.max(System.currentTimeMillis(), records.get(records.size() - 1).time);
        // One slot per calendar day, from firstDay through the later of now and the last record.
        // For example, records from Monday with today Wednesday give 3 slots.
        int[] fallen = new int[dayIndex(firstDay, last) + 1];
        for (int i = 1; i < records.size(); i++) {
            // The fall is booked to the day of the later reading. A level rise gives a value of 0
            // or less and is skipped.
            int fall = records.get(i - 1).level - records.get(i).level;
            if (fall > 0) {
                fallen[dayIndex(firstDay, records.get(i).time)] += fall;
            }
        }
        for (int fall : fallen) {
            // For example, a 30-unit fall on a scale of 100 gives 30, and on a scale of 200 it
            // gives 15.
            days.add(Math.round(fall * 100f / scale));
        }
        return days;
    }

    private static int dayIndex(long firstDay, long time) {
        // Rounding instead of truncating absorbs days that are 23 or 25 hours long across a
        // daylight saving change.
        return (int) Math.round((startOfDay(time) - firstDay) / (24 * 60 * 60 * 1000.0));
    }

    /**
     * Local midnight, in the default time zone, of the day that holds time.
     */
    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
