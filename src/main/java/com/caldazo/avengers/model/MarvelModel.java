/*
 * Holds one list card's data as plain public fields. The constructor sets only the type, and the
 * creator fills whichever payload fields that card type's presenter reads, leaving the rest null.
 * The nested classes are the payload shapes: live readings for battery, CPU and memory, timed
 * history records, device rows and per-app details.
 */
package com.caldazo.avengers.model;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One card of a list. type picks the layout and presenters in CardAdapter; each presenter reads
 * only the fields its card needs.
 */
public class MarvelModel {

    // The ordinal is the adapter's view type.
    public enum ModelType {
        /**
         * Adding, removing or reordering entries shifts every later ordinal, and with it the view
         * types.
         */
        CPU_SUMMARY,
        CPU_TEMPS,
        CPU_FREQS_SINGLE,
        CPU_FREQS_MULTI,
        CPU_DEVICE,
        RAM_SUMMARY,
        ROM_SUMMARY,
        RAM_AVAILS,
        RAM_BOOST_ACTION,
        RAM_BOOST_TASKS,
        RAM_WHITELIST_ITEM,
        RAM_WHITELIST_HEADER,
        RAM_BOOST_DONE,
        RAM_BOOST_NO_NEED,
        RAM_BOOST_NOT_SUPPORT,
        RAM_BOOST_HEADER,
        ROM_CLEAN_ITEM,
        ROM_CLEAN_DETAIL,
        ROM_CLEAN_ACTION,
        APP_INO_ITEM,
        BAT_SUMMARY,
        BAT_DETAIL,
        BAT_LEVELS,
        BAT_TEMPS,
        BAT_SAVE_SUMMARY,
        BAT_SAVE_MOST,
        BAT_SAVE_CUSTOM,
        BAT_SAVE_AUTO,
        BAT_HISTORY_SUMMARY,
        BAT_HISTORY_HIST,
        BAT_HISTORY_DETAIL,
        ANALYSIS_CPU_TEMP,
        ANALYSIS_CPU_FREQ_SINGLE,
        ANALYSIS_CPU_FREQ_MULTI,
        ANALYSIS_RAM_USAGE,
        ANALYSIS_RANK,
        COMMON_WHATS_APP,
        COMMON_DIVIDER,
        COMMON_LOADING,
        COMMON_SHOP_SMALL,
        COMMON_SHOP_BIG,
        COMMON_PERMISSION
    }

    public ModelType type;
    // The card's own payload: an AppInfo, a CleanEntry, a clean type, a title, a size, a shop item,
    // the count of ranked apps or the battery use of each day.
    public Object data;
    public Object extra;
    public CharSequence text;
    public BatteryInfo batteryInfo;
    // Each history is newest first.
    public List<BatteryRecord> batteryRecords;
    public CpuInfo cpuInfo;
    public List<FreqRecord> freqHistory;
    public List<TempRecord> tempHistory;
    public MemoryInfo memory;
    public List<RamRecord> ramHistory;
    public List<DeviceItem> deviceItems;
    public AppInfo appInfo;

    public MarvelModel(ModelType type) {
        this.type = type;
    }

    public static class AppInfo {
        public Drawable icon;
        public String name;
        public String packageName;
        public boolean whitelisted;
        // bytes of RAM the app's processes hold
        public long ram;
        // average CPU temperature while the app was in the foreground
        public int temp;
    }

    public static class BatteryInfo {
        // a fraction from 0 to 1
        public float level;
        /**
         * The denominator of the raw level; BatteryManager starts it at 100 and then takes it from
         * each broadcast.
         */
        public int scale;
        /**
         * These three and plugType are the raw integer codes from the battery broadcast's extras,
         * 0 when an extra is missing.
         */
        public int status;
        public int health;
        public int plugType;
        // millivolts
        public int voltage;
        // degrees Celsius
        public float temperature;
    }

    public static class CpuInfo {
        // kHz, one per core
        public List<Integer> freqs;
        public String name;
        // degrees Celsius, -1000 when no reading is available
        public int temp;
        // kHz, the highest of all cores
        public int maxFreq;
    }

    public static class DeviceItem {
        public String key;
        public String value;
        public int icon;
    }

    // Bytes of RAM and of storage.
    public static class MemoryInfo {
        public long total;
        public long available;
        public long totalRom;
        public long availRom;
    }

    /**
     * Unlike BatteryInfo.level, level here is the raw count: 45 with scale 100 is stored as 45,
     * not 0.45.
     */
    public static class BatteryRecord {
        // the raw level, out of BatteryInfo.scale
        public int level;
        public float temperature;
        public long time;
    }

    public static class TempRecord {
        public int temperature;
        public long time;
    }

    /**
     * freqs holds one kHz entry per core in core order, as CpuManager reads them; the analysis
     * presenter skips a core that a record lacks.
     */
    public static class FreqRecord {
        public List<Integer> freqs;
        public long time;
    }

    public static class RamRecord {
        public long availRam;
        public long time;
    }
}
