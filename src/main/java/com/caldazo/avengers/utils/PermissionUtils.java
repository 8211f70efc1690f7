/*
 * Reads and switches device toggles (wifi, bluetooth, automatic brightness, auto-rotation) and
 * opens the matching settings screens. Writes to Settings.System need write-settings access, which
 * canWriteSettings reports from M on; before M both permission checks answer true. toggle pairs
 * the wifi helpers with the KEY_WIFI_SCREEN_OFF flag in the preference store, which keeps its
 * value between calls.
 */
package com.caldazo.avengers.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.data.PreferenceStore;

public class PermissionUtils {

    public static boolean canDrawOverlays(Context context) {
        // Before M the overlay permission is granted at install time, so there is nothing to check
        // at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return true;
    }

    public static boolean isWifiEnabled(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        getWifiManager(context).setWifiEnabled(enabled);
    }

    private static WifiManager getWifiManager(Context context) {
        // The application context is used because a WifiManager taken from an activity context can
        // hold on to that activity on older platforms.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // A device without bluetooth has no default adapter.
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void setBluetoothEnabled(Context context, boolean enabled) {
        // Without an adapter nothing happens; enable and disable act asynchronously, so
        // isBluetoothEnabled may not show the change right away.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (enabled) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public static boolean isAutoBrightnessEnabled(Context context) {
        // A missing setting reads as manual, so the result is true only when automatic mode is
        // stored.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static void setAutoBrightness(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, enabled
                ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static boolean isRotationEnabled(Context context) {
        // 1 means the screen follows the accelerometer; a missing value counts as rotation locked.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static void setRotationEnabled(Context context, boolean enabled) {
        // Like setAutoBrightness, this write needs the access that canWriteSettings reports on M
        // and later.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    public static void openAppInfo(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a service or the
        // application, start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // The screen on/off switch of the radios: screen off turns wifi off, and screen on turns it
    // back on only when screen off did that.
    public static void toggle(Context context, boolean on) {
        PreferenceStore store = BaseApplication.getInstance().getDataManager();
        // If wifi is already off at screen-off, the flag is left as it was, so a later screen-on
        // does not switch on wifi the user turned off.
        if (!on && isWifiEnabled(context)) {
            setWifiEnabled(context, false);
            store.put("KEY_WIFI_SCREEN_OFF", true);
        } else if (on && store.getBoolean("KEY_WIFI_SCREEN_OFF", false)) {
            setWifiEnabled(context, true);
            // Clearing the flag after restoring means a second screen-on in a row changes nothing.
            store.put("KEY_WIFI_SCREEN_OFF", false);
        }
    }
}
