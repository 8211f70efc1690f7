/*
 * Stores under KEY_WIDGET_MARVEL whether this widget is on screen, and answers every update with
 * WidgetUpdater.refreshWidgets, which is never told the widget ids passed in.
 */
package com.caldazo.avengers.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.WidgetUpdater;

public class WidgetMarvel extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        // Set when the first instance appears and cleared by onDisabled once the last is gone, so
        // the flag reflects whether at least one instance exists.
        BaseApplication.getInstance().getDataManager().put("KEY_WIDGET_MARVEL", true);
    }

    @Override
    public void onDisabled(Context context) {
        BaseApplication.getInstance().getDataManager().put("KEY_WIDGET_MARVEL", false);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdater.refreshWidgets(context);
    }
}
