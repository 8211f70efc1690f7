/*
 * Stores and reads the app's sampled history in the SQLite file marvel.db at version 1. Every
 * table has a time column in milliseconds. Each reader filters on it and clearExpired prunes by
 * it, so a reader sees only the rows inside its window. Readers copy cursor rows into model
 * objects inside try-with-resources, so callers get plain lists and may close the helper straight
 * away.
 */
package com.caldazo.avengers.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldazo.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The samples that MarvelService stores: CPU temperature and frequencies (with the foreground
 * package), battery level and temperature, and available RAM. Times are epoch millis. Readers
 * return the last 24 hours, newest first; getBatteryDays returns the last 7 days, oldest first, and
 * getAppTemps the hottest apps first.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // onCreate runs only when marvel.db does not exist yet; with version 1 and the empty
        // onUpgrade, an existing file keeps its tables as they are.
        super(context, "marvel.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package may be NULL; getAppTemps leaves such rows out of its averages.
        db.execSQL("CREATE TABLE cpu_temp (id INTEGER PRIMARY KEY, time INTEGER, temp INTEGER, package TEXT)");
        // "1200,600,": one kHz value per core
        db.execSQL("CREATE TABLE cpu_ferq (id INTEGER PRIMARY KEY, time INTEGER, freq TEXT, package TEXT)");
        // level is the raw level, out of the battery's scale
        db.execSQL("CREATE TABLE battery (id INTEGER PRIMARY KEY, time INTEGER, level INTEGER, temp INTEGER)");
        // avail is read back as a long by getRamHistory.
        db.execSQL("CREATE TABLE memory (id INTEGER PRIMARY KEY, time INTEGER, avail INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Deletes rows older than 7 days.
    public void clearExpired() {
        // 7 * 24 * 60 * 60 * 1000L = 604,800,000 ms; rows whose time equals the cutoff are kept.
        String[] args = {String.valueOf(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L)};
        SQLiteDatabase db = getWritableDatabase();
        // The same cutoff applies to all four tables.
        for (String table : new String[]{"cpu_temp", "cpu_ferq", "battery", "memory"}) {
            db.delete(table, "time < ?", args);
        }
    }

    private Cursor queryDay(String table, String... columns) {
        String[] args = {String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000L)};
        // Covers the last 86,400,000 ms, newest first. Columns come back in the order given, and
        // the readers index them by that position.
        return getReadableDatabase().query(table, columns, "time >= ?", args, null, null, "time DESC");
    }

    public List<MarvelModel.TempRecord> getTempHistory() {
        List<MarvelModel.TempRecord> records = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor cursor = queryDay("cpu_temp", "time", "temp")) {
            while (cursor.moveToNext()) {
                MarvelModel.TempRecord record = new MarvelModel.TempRecord();
                record.time = cursor.getLong(0);
                record.temperature = cursor.getInt(1);
                records.add(record);
            }
        }
        return records;
    }

    public List<MarvelModel.FreqRecord> getFreqHistory() {
        List<MarvelModel.FreqRecord> records = new ArrayList<>();
        try (Cursor cursor = queryDay("cpu_ferq", "time", "freq")) {
            while (cursor.moveToNext()) {
                MarvelModel.FreqRecord record = new MarvelModel.FreqRecord();
                record.time = cursor.getLong(0);
                record.freqs = new ArrayList<>();
                // For example, "1200,600," gives [1200, 600]. split already drops trailing empty
                // strings, and the isEmpty check skips inner ones, as in "1200,,600"; an empty
                // string gives an empty list.
                for (String freq : cursor.getString(1).split(",")) {
                    if (!freq.isEmpty()) {
                        record.freqs.add(Integer.parseInt(freq));
                    }
                }
                records.add(record);
            }
        }
        return records;
    }

    public List<MarvelModel.BatteryRecord> getBatteryRecords() {
        List<MarvelModel.BatteryRecord> records = new ArrayList<>();
        try (Cursor cursor = queryDay("battery", "time", "level", "temp")) {
            while (cursor.moveToNext()) {
                MarvelModel.BatteryRecord record = new MarvelModel.BatteryRecord();
                record.time = cursor.getLong(0);
                record.level = cursor.getInt(1);
                // The column is declared INTEGER but read as a float.
                record.temperature = cursor.getFloat(2);
                records.add(record);
            }
        }
        return records;
    }

    // The battery rows of the stored days (7), oldest first.
    public List<MarvelModel.BatteryRecord> getBatteryDays() {
        List<MarvelModel.BatteryRecord> records = new ArrayList<>();
        // Uses the same 7-day cutoff as clearExpired, and sorts ascending so the oldest row comes
        // first.
        String[] args = {String.valueOf(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L)};
        try (Cursor cursor = getReadableDatabase().query("battery", new String[] {"time", "level"}, "time >= ?", args,
                null, null, "time ASC")) {
            while (cursor.moveToNext()) {
                MarvelModel.BatteryRecord record = new MarvelModel.BatteryRecord();
                record.time = cursor.getLong(0);
                record.level = cursor.getInt(1);
                records.add(record);
            }
        }
        return records;
    }

    public List<MarvelModel.RamRecord> getRamHistory() {
        List<MarvelModel.RamRecord> records = new ArrayList<>();
        try (Cursor cursor = queryDay("memory", "time", "avail")) {
            while (cursor.moveToNext()) {
                MarvelModel.RamRecord record = new MarvelModel.RamRecord();
                record.time = cursor.getLong(0);
                record.availRam = cursor.getLong(1);
                records.add(record);
            }
        }
        return records;
    }

    // Average CPU temperature per foreground package over the last 24 hours, hottest first.
    public List<MarvelModel.AppInfo> getAppTemps() {
        List<MarvelModel.AppInfo> apps = new ArrayList<>();
        String[] args = {String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000L)};
        // Averages each package's samples from the last 24 hours and leaves out rows with no
        // package; packages whose averages are equal keep whatever order SQLite returns.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT package, AVG(temp) AS avg_temp FROM cpu_temp"
                + " WHERE package IS NOT NULL AND time >= ? GROUP BY package ORDER BY avg_temp DESC", args)) {
            while (cursor.moveToNext()) {
                MarvelModel.AppInfo app = new MarvelModel.AppInfo();
                app.packageName = cursor.getString(0);
                // The average is rounded to whole degrees, so for example 41.5 becomes 42.
                app.temp = Math.round(cursor.getFloat(1));
                apps.add(app);
            }
        }
        return apps;
    }
}
