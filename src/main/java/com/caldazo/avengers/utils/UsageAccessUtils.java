/*
 * Checks the usage-access grant that usage event queries depend on, reading it through
 * AppOpsManager rather than as a runtime permission, and opens the system screen where the user
 * grants it.
 */
package com.caldazo.avengers.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

public class UsageAccessUtils {

    // Usage access exists from Lollipop on; before it there is nothing to grant.
    public static boolean isGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing, and any mode other than MODE_ALLOWED
        // counts as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public static void openSettings(Context context) {
        // Below Lollipop this does nothing, just as isGranted reports true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // The settings' boost item: boosting needs usage access, so it leads to the same screen.
    public static void openBoost(FragmentActivity activity) {
        openSettings(activity);
    }
}
