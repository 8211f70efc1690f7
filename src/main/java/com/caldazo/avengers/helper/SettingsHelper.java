/*
 * Keeps the battery saver's state in the app's PreferenceStore and applies it to the system
 * settings. backupSettings records the user's values, applySettings writes the saver's values and
 * raises BACKUP_PENDING, and restoreSettings writes the backup back and clears the flag. The flag
 * makes backup do nothing while saver values are in force, and restore do nothing otherwise.
 * onBatteryRecord turns level changes into drain and charge rates in percent per minute, from
 * which the remaining, charge and saved times are derived.
 */
package com.caldazo.avengers.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.data.PreferenceStore;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.utils.PermissionUtils;

/**
 * The battery saver: its settings, the backup and restore of the system settings it changes, and
 * the time estimates shown on the battery cards (all in minutes).
 */
public class SettingsHelper {

    /**
     * Looked up from the application on every call instead of being cached.
     */
    private static PreferenceStore store() {
        return BaseApplication.getInstance().getDataManager();
    }

    public static boolean isSaverOn() {
        return store().getBoolean("KEY_SAVER_SWITCH", false);
    }

    public static String getSaverMode() {
        return store().getString("KEY_SAVER_MODE", "SAVER_MODE_MOST");
    }

    // minutes since midnight
    public static int getCustomBegin() {
        // The default 22 * 60 = 1320 stands for 22:00; the end default of 7 * 60 = 420 stands for
        // 07:00.
        return store().getInt("MODE_CUSTOM_BEGIN", 22 * 60);
    }

    public static int getCustomEnd() {
        return store().getInt("MODE_CUSTOM_END", 7 * 60);
    }

    // percent of the full brightness: 20, 50 or 80
    public static int getCustomBright() {
        return store().getInt("MODE_CUSTOM_BRIGHT", 50);
    }

    // screen-off timeout in seconds: 15, 30 or 60
    public static int getCustomSleep() {
        return store().getInt("MODE_CUSTOM_SLEEP", 30);
    }

    // percent of the music stream's maximum: 0, 50 or 100
    public static int getCustomVolume() {
        return store().getInt("MODE_CUSTOM_VOLUME", 50);
    }

    public static boolean isCustomWifi() {
        return store().getBoolean("MODE_CUSTOM_WIFI", false);
    }

    public static boolean isCustomBluetooth() {
        return store().getBoolean("MODE_CUSTOM_BLUETOOTH", false);
    }

    public static boolean isCustomHaptic() {
        return store().getBoolean("MODE_CUSTOM_HAPTIC", false);
    }

    public static boolean isKillProcessEnabled() {
        return store().getBoolean("AUTO_KILL_PROCESS", false);
    }

    public static boolean isEnterSaverEnabled() {
        return store().getBoolean("AUTO_ENTER_SAVER", false);
    }

    public static boolean isAutoSwitch() {
        return store().getBoolean("AUTO_CLOSE_WIFI", false);
    }

    /**
     * Stores the settings the saver changes. Skipped while the saver's own values are applied, so
     * the stored ones stay those from before the saver.
     */
    public static void backupSettings() {
        PreferenceStore store = store();
        // Must run before refreshSaverMode or refreshCustomMode each time the saver takes over;
        // once applySettings has raised the flag, this returns early.
        if (store.getBoolean("BACKUP_PENDING", false)) {
            return;
        }
        Context context = BaseApplication.getInstance();
        ContentResolver resolver = context.getContentResolver();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The fallbacks used when a setting is absent are brightness 128, a 30000 ms timeout and
        // haptic feedback on.
        store.put("BACKUP_BRIGHTNESS", Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128));
        store.put("BACKUP_BRIGHTNESS_MODE", Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL));
        store.put("BACKUP_TIMEOUT", Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000));
        store.put("BACKUP_HAPTIC", Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1));
        // The raw volume index of the music stream is stored, not a percentage.
        store.put("BACKUP_VOLUME", audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        store.put("BACKUP_WIFI", PermissionUtils.isWifiEnabled(context));
        store.put("BACKUP_BLUETOOTH", PermissionUtils.isBluetoothEnabled(context));
    }

    // Writes the stored settings back, once per time the saver applied its own.
    public static void restoreSettings() {
        PreferenceStore store = store();
        if (!store.getBoolean("BACKUP_PENDING", false)) {
            return;
        }
        Context context = BaseApplication.getInstance();
        ContentResolver resolver = context.getContentResolver();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The mode is written before the brightness value, in the same order applySettings uses.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, store.getInt("BACKUP_BRIGHTNESS_MODE",
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL));
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, store.getInt("BACKUP_BRIGHTNESS", 128));
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, store.getInt("BACKUP_TIMEOUT", 30000));
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, store.getInt("BACKUP_HAPTIC", 1));
        // Flag 0 changes the volume without showing the volume UI or playing a sound.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, store.getInt("BACKUP_VOLUME", 0), 0);
        PermissionUtils.setWifiEnabled(context, store.getBoolean("BACKUP_WIFI", false));
        PermissionUtils.setBluetoothEnabled(context, store.getBoolean("BACKUP_BLUETOOTH", false));
        // The flag is cleared only after every write, so a throw partway leaves the backup pending
        // for a later restore.
        store.put("BACKUP_PENDING", false);
    }

    // Applies the selected mode while the saver is on.
    public static void refreshSaverMode() {
        if (!isSaverOn()) {
            return;
        }
        if (getSaverMode().equals("SAVER_MODE_CUSTOM")) {
            refreshCustomMode();
        } else {
            // The strongest saving: a tenth of the full brightness, 15 s timeout, radios and haptic off.
            applySettings(255 / 10, 15, false, false, false);
        }
    }

    // Applies the MODE_CUSTOM_* values while the saver is on in custom mode.
    public static void refreshCustomMode() {
        if (!isSaverOn() || !getSaverMode().equals("SAVER_MODE_CUSTOM")) {
            return;
        }
        // For example, brightness 50 gives 255 * 50 / 100 = 127, and a sleep of 30 becomes 30000
        // ms in applySettings.
        applySettings(255 * getCustomBright() / 100, getCustomSleep(), isCustomHaptic(), isCustomWifi(), isCustomBluetooth());
        AudioManager audio = (AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, a maximum of 15 at 50 percent gives 15 * 50 / 100 = 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max * getCustomVolume() / 100, 0);
    }

    private static void applySettings(int brightness, int timeoutSeconds, boolean haptic, boolean wifi, boolean bluetooth) {
        Context context = BaseApplication.getInstance();
        ContentResolver resolver = context.getContentResolver();
        // Forced to manual so that the brightness value written next takes effect.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeoutSeconds * 1000);
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, haptic ? 1 : 0);
        PermissionUtils.setWifiEnabled(context, wifi);
        PermissionUtils.setBluetoothEnabled(context, bluetooth);
        // Raised after the writes; from then on backupSettings skips and restoreSettings runs.
        store().put("BACKUP_PENDING", true);
    }

    /**
     * Called after each stored battery row. When the level has moved since the kept reading, the
     * change per minute becomes the drain or the charge rate and the new reading is kept.
     */
    public static void onBatteryRecord() {
        PreferenceStore store = store();
        // The level is taken as a fraction of 1, so 0.57 becomes 57.
        int level = (int) (BatteryManager.getBatteryInfo().level * 100);
        // Minutes since the epoch, which fit in an int.
        int minute = (int) (System.currentTimeMillis() / 60000);
        int lastLevel = store.getInt("RECORD_LEVEL", -1);
        int lastMinute = store.getInt("RECORD_MINUTE", 0);
        // An unchanged level keeps the old reading, so the next rate spans the whole time until
        // the level moves.
        if (lastLevel >= 0 && level == lastLevel) {
            return;
        }
        // The first reading is only stored. A change within the same minute is stored without a
        // rate, so the division below never divides by zero.
        if (lastLevel >= 0 && minute > lastMinute) {
            // For example, 60 at minute 1000 and then 57 at minute 1010 give -0.3, which is stored
            // as a drain of 0.3.
            float rate = (float) (level - lastLevel) / (minute - lastMinute);
            if (rate < 0) {
                store.put("DRAIN_RATE", String.valueOf(-rate));
            } else {
                store.put("CHARGE_RATE", String.valueOf(rate));
            }
        }
        store.put("RECORD_LEVEL", level);
        store.put("RECORD_MINUTE", minute);
    }

    // percent per minute
    private static float getRate(String key, String def) {
        // Rates are stored as strings and parsed on each read.
        return Float.parseFloat(store().getString(key, def));
    }

    public static int getRemainTime() {
        float level = BatteryManager.getBatteryInfo().level * 100;
        // For example, level 57 at the default drain of 0.2 gives 285 minutes. A stored drain is
        // always positive, since only negative rates are negated into it.
        return (int) (level / getRate("DRAIN_RATE", "0.2"));
    }

    public static int getChargeTime() {
        float level = BatteryManager.getBatteryInfo().level * 100;
        // For example, level 57 at the default rate of 1 gives 43 minutes to full.
        return (int) ((100 - level) / getRate("CHARGE_RATE", "1"));
    }

    // The minutes the saver adds to the remaining time.
    public static int getSaveTime() {
        // For example, a remaining time of 285 gives 85 in the preset mode and 42 in custom mode.
        float factor = getSaverMode().equals("SAVER_MODE_CUSTOM") ? 0.15f : 0.3f;
        return (int) (getRemainTime() * factor);
    }
}
