/*
 * Holds two static helpers that read app preferences through BaseApplication. The first shows a
 * rate prompt on every fifth call while it is enabled. The second rebuilds each widget kind the
 * user enabled and pushes it to all placed instances of that provider.
 */
package com.caldazo.avengers.helper;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.data.PreferenceStore;
import com.caldazo.avengers.service.WidgetBat;
import com.caldazo.avengers.service.WidgetCpu;
import com.caldazo.avengers.service.WidgetMarvel;
import com.caldazo.avengers.service.WidgetRam;
import com.caldazo.base.res.R;
import com.caldazo.common.market.MarketUtils;
import com.caldazo.walkr.view.AlertDialogView;

public class WidgetUpdater {

    public static void showRateDialogIfNeeded(final Activity activity) {
        final PreferenceStore store = BaseApplication.getInstance().getDataManager();
        if (store.getBoolean("KEY_RATE_ENABLE", true)) {
            // Counts 0 to 3 are bumped and stored. The call that finds 4 or more resets the count
            // to 0 and shows the dialog, so it appears on every fifth call.
            int count = store.getInt("KEY_RATE_COUNTS", 0);
            if (count >= 4) {
                store.put("KEY_RATE_COUNTS", 0);
                final AlertDialogView alert = new AlertDialogView(activity, R.layout.dialog_rate);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rating or choosing never turns the prompt off for good. Any other button
                        // only dismisses it, and the count restarts from 0.
                        if (view.getId() == R.id.alert_button_positive) {
                            // Opens the store page for this app's own package name.
                            MarketUtils.openAppPage(activity, activity.getPackageName());
                            store.put("KEY_RATE_ENABLE", false);
                        }
                        else if (view.getId() == R.id.alert_button_never) {
                            store.put("KEY_RATE_ENABLE", false);
                        }
                        alert.dismiss();
                    }
                };

                alert.setContent(R.string.content_rate);
                alert.setListener(listener);
                alert.show();
            }
            else {
                store.put("KEY_RATE_COUNTS", count + 1);
            }
        }
    }

    public static void refreshWidgets(Context context) {
        // Each kind is checked on its own, so any subset may update, and a kind that was never
        // flagged stays untouched.
        if (BaseApplication.getInstance().getDataManager().getBoolean("KEY_WIDGET_MARVEL", false)) {
            RemoteViews marvel = WidgetViewFactory.createMarvelWidget(context, R.layout.widget_view_marvel);
            updateWidget(context, marvel, WidgetMarvel.class);
        }
        if (BaseApplication.getInstance().getDataManager().getBoolean("KEY_WIDGET_CPU", false)) {
            RemoteViews cpu = WidgetViewFactory.createCpuWidget(context, R.layout.widget_view_cpu);
            updateWidget(context, cpu, WidgetCpu.class);
        }
        if (BaseApplication.getInstance().getDataManager().getBoolean("KEY_WIDGET_RAM", false)) {
            RemoteViews ram = WidgetViewFactory.createRamWidget(context, R.layout.widget_view_ram);
            updateWidget(context, ram, WidgetRam.class);
        }
        if (BaseApplication.getInstance().getDataManager().getBoolean("KEY_WIDGET_BAT", false)) {
            RemoteViews bat = WidgetViewFactory.createBatteryWidget(context, R.layout.widget_view_bat);
            updateWidget(context, bat, WidgetBat.class);
        }
    }

    /**
     * Sends the same RemoteViews to every widget id registered for the provider class, replacing
     * their whole layout.
     */
    public static void updateWidget(Context context, RemoteViews remoteViews, Class<?> clazz) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, clazz);
        widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(widget), remoteViews);
    }
}
