/*
 * Reads the app's label and decodes bitmap resources.
 */
package com.caldazo.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PackageUtil {

    public static String getAppName(Context context) {
        // loadLabel falls back to the package name when the app declares no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    // Null when the resource is not a bitmap image.
    public static Bitmap loadIcon(Context context, int res) {
        return BitmapFactory.decodeResource(context.getResources(), res);
    }
}
