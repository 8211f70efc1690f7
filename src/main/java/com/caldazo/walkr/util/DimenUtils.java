/*
 * Small view helpers: inflating layouts, converting dp to pixels, reading the system status bar
 * height, and showing a centered toast with a custom view.
 */
package com.caldazo.walkr.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class DimenUtils {

    // The view is not attached: the caller adds it where it belongs.
    public static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public static View inflate(Context context, int layout) {
        // With no parent, the layout root's layout_ attributes are dropped, so the view takes
        // defaults from whatever it is later added to.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public static int dpToPx(float dp, Context context) {
        // The result is truncated toward zero; for example, 4 dp at density 2.625 is 10.5 px,
        // returned as 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the system defines no such dimen, and the height is then
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void showToast(Context context, View view, int duration) {
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
