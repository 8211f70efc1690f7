/*
 * Turns the stored theme key into color resources and an activity style. Every public method calls
 * getThemeName, which reads the key from the application's data manager on each call and supplies
 * the default key as the fallback, so nothing is cached and a changed preference shows on the next
 * lookup. The three color getters pick the primary, translucent and dark shade of the same hue
 * family, and applyTheme sets the status-bar flag and the matching style on an activity.
 */
package com.caldazo.avengers.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.res.R;

public class ThemeHelper {
    /**
     * The default key and any unrecognised key share one label, so both resolve to the green
     * primary color; the order of the case labels does not affect matching.
     */
    public static int getPrimaryColor(Context context) {
        switch (getThemeName()) {
            case "MARVEL_THEME_HULK":
            default:
                return ContextCompat.getColor(context, R.color.green_primary);
            case "MARVEL_THEME_STARK":
                return ContextCompat.getColor(context, R.color.red_primary);
            case "MARVEL_THEME_THOR":
                return ContextCompat.getColor(context, R.color.cyan_primary);
            case "MARVEL_THEME_CAPTAIN":
                return ContextCompat.getColor(context, R.color.blue_primary);
            case "MARVEL_THEME_NATALIA":
                return ContextCompat.getColor(context, R.color.black_primary);
        }
    }

    /**
     * All the switches in this class branch on this value, and a Java switch on a null String
     * throws NullPointerException, so callers rely on it returning a non-null key.
     */
    public static String getThemeName() {
        return BaseApplication.getInstance().getDataManager().getString("KEY_MARVEL_THEME", "MARVEL_THEME_HULK");
    }

    /**
     * setTheme only affects views inflated afterwards, so this must run before the activity sets
     * its content view.
     */
    public static void applyTheme(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so older devices skip it and
        // keep an opaque status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        switch (getThemeName()) {
            case "MARVEL_THEME_HULK":
                activity.setTheme(R.style.Marvel_Theme_Hulk);
                break;
            case "MARVEL_THEME_NATALIA":
                activity.setTheme(R.style.Marvel_Theme_Natalia);
                break;
            case "MARVEL_THEME_CAPTAIN":
                activity.setTheme(R.style.Marvel_Theme_Captain);
                break;
            case "MARVEL_THEME_STARK":
                activity.setTheme(R.style.Marvel_Theme_Stark);
                break;
            case "MARVEL_THEME_THOR":
                activity.setTheme(R.style.Marvel_Theme_Thor);
                break;
            // An unknown key sets no style here, so the activity keeps whatever theme it already
            // had, while the color getters fall back to green.
            default:
                break;
        }
    }

    /**
     * Uses the same fallback as getPrimaryColor: default or unknown keys give the green
     * translucent shade.
     */
    public static int getTransColor(Context context) {
        switch (getThemeName()) {
            case "MARVEL_THEME_HULK":
            default:
                return ContextCompat.getColor(context, R.color.green_trans);
            case "MARVEL_THEME_NATALIA":
                return ContextCompat.getColor(context, R.color.black_trans);
            case "MARVEL_THEME_CAPTAIN":
                return ContextCompat.getColor(context, R.color.blue_trans);
            case "MARVEL_THEME_STARK":
                return ContextCompat.getColor(context, R.color.red_trans);
            case "MARVEL_THEME_THOR":
                return ContextCompat.getColor(context, R.color.cyan_trans);
        }
    }

    /**
     * Default or unknown keys give the green dark shade, like the other color getters.
     */
    public static int getDarkColor(Context context) {
        switch (getThemeName()) {
            case "MARVEL_THEME_HULK":
            default:
                return ContextCompat.getColor(context, R.color.green_dark);
            case "MARVEL_THEME_NATALIA":
                return ContextCompat.getColor(context, R.color.black_dark);
            case "MARVEL_THEME_CAPTAIN":
                return ContextCompat.getColor(context, R.color.blue_dark);
            case "MARVEL_THEME_STARK":
                return ContextCompat.getColor(context, R.color.red_dark);
            case "MARVEL_THEME_THOR":
                return ContextCompat.getColor(context, R.color.cyan_dark);
        }
    }
}
