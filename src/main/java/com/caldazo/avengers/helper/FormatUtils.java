/*
 * Turns raw numbers into display strings: byte sizes with 1024-based units, clock times and
 * today/yesterday labels in the default time zone, minute durations, device and CPU figures,
 * battery constants and temperatures. Localized pieces come from app resources through
 * BaseApplication, and formatTemperature also reads the stored unit choice. formatSize and
 * sizeUnit split a size into number and unit for separate display, while formatBytes returns both
 * in one string.
 */
package com.caldazo.avengers.helper;

import android.os.BatteryManager;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.base.res.R;
import com.google.android.gms.common.util.CollectionUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FormatUtils {

    /**
     * Calendar.add rolls over month ends, so the 31st of January with offset 1 gives 1.
     */
    public static int getDayOfMonthOffset(long time, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Uses the zone's raw offset, which leaves out daylight saving. With a +1 h offset, 3,600,000
     * becomes 0, and toLocalMillis adds the same offset back.
     */
    public static long toUtcMillis(long local) {
        return local - TimeZone.getDefault().getRawOffset();
    }

    /**
     * Returns the number alone. The thresholds are strict, so 1536 gives "1.50" (sizeUnit "KB")
     * but exactly 1024 gives "1024" (sizeUnit "B"). Values up to 1024 are truncated to an int.
     */
    public static String formatSize(double size) {
        DecimalFormat format = new DecimalFormat("0.00");
        double GB = 1024 * 1024 * 1024;
        double MB = 1024 * 1024;
        double KB = 1024;
        if (size > GB) {
            return format.format(size / GB);
        } else if (size > MB) {
            return format.format(size / MB);
        } else if (size > KB) {
            return format.format(size / KB);
        }
        return String.valueOf((int)size);
    }

    public static String sizeUnit(double size) {
        double GB = 1024 * 1024 * 1024;
        double MB = 1024 * 1024;
        double KB = 1024;
        if (size > GB) {
            return "GB";
        } else if (size > MB) {
            return "MB";
        } else if (size > KB) {
            return "KB";
        } else if (size == 0) {
            return "KB";
        }
        return "B";
    }

    /**
     * Appends a unit prefix and then the unit, so formatBytes(1536) gives "1.50 KB" and 500 gives
     * "500 B". Zero or negative sizes give "0 K" plus the unit. A null format falls back to two
     * decimals.
     */
    private static String formatSizeWithUnit(double size, String unit, DecimalFormat format) {
        if (format == null) {
            format = new DecimalFormat("0.00");
        }
        double GB = 1024 * 1024 * 1024;
        double MB = 1024 * 1024;
        double KB = 1024;

        StringBuilder builder = new StringBuilder();
        if (size <= 0) {
            builder.append("0");
            builder.append(" K");
        } else if (size > GB) {
            builder.append(format.format(size / GB));
            builder.append(" G");
        } else if (size > MB) {
            builder.append(format.format(size / MB));
            builder.append(" M");
        } else if (size > KB) {
            builder.append(format.format(size / KB));
            builder.append(" K");
        } else {
            builder.append((int)size);
            builder.append(" ");
        }

        return builder.append(unit).toString();
    }

    /**
     * Takes minutes and zero-pads both parts, so 125 gives "02:05". Hours of 100 or more print all
     * their digits.
     */
    public static String formatDuration(int duration) {
        int h = duration / 60;
        int m = duration - h * 60;
        StringBuilder builder = new StringBuilder();
        appendTwoDigits(builder, h);
        builder.append(':');
        appendTwoDigits(builder, m);
        return builder.toString();
    }

    public static String formatResolution(int width, int height) {
        return width + " x " + height + " " + BaseApplication.getInstance().getString(R.string.device_pixels);
    }

    public static String formatInches(String inches) {
        return inches + " " + BaseApplication.getInstance().getString(R.string.device_inches);
    }

    public static String formatDpi(int x, int y) {
        String dpi = BaseApplication.getInstance().getString(R.string.device_dpi);
        return "X: " + x + " " + dpi + "  |  Y: " + y + " " + dpi;
    }

    /**
     * Counts equal formatted frequencies and prints "count x freq" for each. It breaks the line
     * before entry (n + 1) / 2 and puts " , " between entries, except before the break and after
     * the last. For 1800000, 1800000, 2400000 kHz the map has 2 entries and mid is 1, giving "2 x
     * 1800 mhz\n1 x 2400 mhz". Entry order follows HashMap iteration, which is unspecified.
     */
    public static String formatFrequencySummary(List<Integer> values) {
        if (CollectionUtils.isEmpty(values)) {
            return "";
        }
        Map<String, Integer> map = new HashMap<>();
        for (Integer value : values) {
            String freq = formatFrequency(value);
            Integer count = map.get(freq);
            map.put(freq, count == null ? 1 : count + 1);
        }

        int index = 0;
        int mid = (map.size() + 1) / 2;
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (index == mid) {
                builder.append("\n");
            }
            builder.append(entry.getValue());
            builder.append(" x ");
            builder.append(entry.getKey());
            if (index != mid - 1 && index != map.size() - 1) {
                builder.append(" , ");
            }
            index++;
        }
        return builder.toString();
    }

    /**
     * Divides by 100, so 3650 gives "36.50". String.format uses the default locale, so the
     * separator may be a comma.
     */
    public static String formatFixed2(int deg) {
        return String.format("%.2f", deg / 100f);
    }

    /**
     * Integer division truncates, so 1,572,864 bytes gives "1 MB".
     */
    public static String formatMegabytes(long bytes) {
        return bytes / 1024L / 1024L + " MB";
    }

    /**
     * Takes kHz and truncates, so 1,950,000 gives "1950 mhz".
     */
    public static String formatFrequency(long khz) {
        return String.valueOf(khz / 1000L) + " mhz";
    }

    /**
     * Levels outside 3 to 28 come back as the number itself.
     */
    public static String androidVersionName(int level) {
        switch (level) {
            case 3:
                return "Cupcake";
            case 4:
                return "Donut";
            case 5:
            case 6:
            case 7:
                return "Eclair";
            case 8:
                return "Froyo";
            case 9:
            case 10:
                return "Gingerbread";
            case 11:
            case 12:
            case 13:
                return "Honeycomb";
            case 14:
            case 15:
                return "Ice Cream Sandwich";
            case 16:
            case 17:
            case 18:
                return "Jelly Bean";
            case 19:
            case 20:
                return "Kitkat";
            case 21:
            case 22:
                return "Lollipop";
            case 23:
                return "Marshmallow";
            case 24:
            case 25:
                return "Nougat";
            case 26:
            case 27:
                return "Oreo";
            case 28:
                return "Pie";
        }
        return String.valueOf(level);
    }

    /**
     * Any value other than the three plug constants maps to the not-plugged string.
     */
    public static String batteryPlugText(int plugged) {
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_plug_ac);
            case BatteryManager.BATTERY_PLUGGED_USB:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_plug_usb);
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_plug_wireless);
            default:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_plug_none);
        }
    }

    public static String batteryHealthText(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_health_good);
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_health_overheat);
            case BatteryManager.BATTERY_HEALTH_COLD:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_health_cold);
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_health_dead);
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_health_over_voltage);
            default:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_info_unknown);
        }
    }

    public static String batteryStatusText(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_FULL:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_status_full);
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_status_discharging);
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_status_charging);
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_status_not_charging);
            default:
                return BaseApplication.getInstance().getResources().getString(R.string.bat_info_unknown);
        }
    }

    public static long toLocalMillis(long utcMillis) {
        return utcMillis + TimeZone.getDefault().getRawOffset();
    }

    /**
     * Gives 24-hour HH:mm in the default time zone, with each part zero-padded by appendTwoDigits.
     */
    public static String formatClockTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        StringBuilder builder = new StringBuilder();
        appendTwoDigits(builder, calendar.get(Calendar.HOUR_OF_DAY));
        builder.append(':');
        appendTwoDigits(builder, calendar.get(Calendar.MINUTE));
        return builder.toString();
    }

    /**
     * Returns a label only when year and month match. So yesterday on the 1st of a month, like any
     * other day, gives an empty string.
     */
    public static String formatDayLabel(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) == target.get(Calendar.YEAR) && now.get(Calendar.MONTH) == target.get(Calendar.MONTH)) {
            if (now.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR)) {
                return BaseApplication.getInstance().getResources().getString(R.string.time_today);
            } else if (now.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR) + 1) {
                return BaseApplication.getInstance().getResources().getString(R.string.time_yesterday);
            }
        }
        return "";
    }

    /**
     * Pads 0 to 9 to two digits; larger values are appended as they are.
     */
    private static void appendTwoDigits(StringBuilder builder, int n) {
        if (n < 10) {
            builder.append('0');
        }
        builder.append(n);
    }

    /**
     * No padding: 125 minutes gives "2h 5m".
     */
    public static String formatDurationHm(int minutes) {
        int h = minutes / 60;
        int m = minutes - h * 60;
        return h + "h " + m + "m";
    }

    public static String formatMillivolts(long millivolts) {
        return String.valueOf(millivolts) + " mv";
    }

    /**
     * Celsius is the default when no choice is stored. Fahrenheit truncates rather than rounds, so
     * 21 becomes 69.8 and shows "69°F".
     */
    public static String formatTemperature(long degrees) {
        boolean isCelsius = BaseApplication.getInstance().getDataManager()
                .getBoolean("KEY_TEMP_CELSIUS", true);
        // -1000 marks an unavailable reading
        if (isCelsius) {
            if (degrees == -1000) {
                return "-\u00b0C";
            }
            return String.valueOf(degrees) + "\u00b0C";
        } else {
            if (degrees == -1000) {
                return "-\u00b0F";
            }
            return String.valueOf((long) (degrees * 1.8 + 32.0)) + "\u00b0F";
        }
    }

    /**
     * Adds half a minute before truncating, so 89,999 ms gives 60,000 and 90,000 gives 120,000.
     */
    public static long roundTime(long time) {
        // To the nearest whole minute.
        return (time + 30000L) / 60000L * 60000L;
    }

    /**
     * -1000 gives "-", while other negative values fall through to "0 KB".
     */
    public static String formatBytes(long bytes) {
        if (bytes == -1000) {
            return "-";
        }
        return formatSizeWithUnit(bytes, "B", null);
    }
}
