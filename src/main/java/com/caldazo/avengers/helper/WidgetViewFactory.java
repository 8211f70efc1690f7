/*
 * Builds the RemoteViews content for four widgets: a summary, CPU, RAM and battery. Because
 * RemoteViews cannot host custom views, each chart is drawn off-screen: a custom view is created,
 * measured and laid out at a fixed dp size, drawn into an ARGB_8888 bitmap, and that bitmap is set
 * on an ImageView. Readings come from static manager calls and from sample histories held by
 * application-wide managers, and chart colors are read from ThemeHelper while the views are built,
 * so a theme change appears on the next rebuild. Click targets are PendingIntents that open the
 * boost screen or an activity chosen by action string.
 */
package com.caldazo.avengers.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RemoteViews;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.fragment.BoostFragment;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.FloatCircleView;
import com.caldazo.avengers.view.MathCircleView;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.avengers.view.MathLevelView;
import com.caldazo.res.R;
import com.caldazo.walkr.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class WidgetViewFactory {

    /**
     * Opens ThemeActivity with the BoostFragment class name in the fragment_name extra.
     * PendingIntent identity ignores extras, and with request code 0 and flags 0 a matching
     * existing PendingIntent is reused along with its original extras.
     */
    private static PendingIntent getBoostPendingIntent(Context context) {
        Intent intentBst = new Intent(context, ThemeActivity.class);
        intentBst.putExtra("fragment_name", BoostFragment.class.getName());
        return PendingIntent.getActivity(context, 0, intentBst, 0);
    }

    /**
     * An implicit intent carrying only an action, so it opens whichever activity declares an
     * intent filter for that action string.
     */
    public static PendingIntent getActivityPendingIntent(Context context, String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Fills three text readouts and two click areas; no bitmaps are drawn for this layout.
     */
    public static RemoteViews createMarvelWidget(Context context, int layoutId) {
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);

        // The cast to long drops the fractional part before formatting, so 36.8 shows as 36.
        view.setTextViewText(R.id.text_bat, FormatUtils.formatTemperature((long) BatteryManager.getBatteryInfo().temperature));
        // Unlike the battery value, the CPU temperature is passed to the formatter without a cast.
        view.setTextViewText(R.id.text_cpu, FormatUtils.formatTemperature(CpuManager.getCpuTemperature()));
        // The used-memory percent gets a literal percent sign appended, e.g. 63 becomes "63%".
        view.setTextViewText(R.id.text_ram, String.valueOf(MemoryManager.readUsedPercent(context))+"%");

        // A tap on the content area opens the activity for the CPU action, while the boost area
        // gets its own intent below.
        view.setOnClickPendingIntent(R.id.content_container, getActivityPendingIntent(context, "CPU_OPEN_MARVEL"));
        view.setOnClickPendingIntent(R.id.boost_container, getBoostPendingIntent(context));

        return view;
    }

    public static RemoteViews createCpuWidget(Context context, int layoutId) {
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);

        // dpToPx converts the 135 x 90 dp chart size into device pixels, so the bitmap size scales
        // with screen density.
        int width = DimenUtils.dpToPx(135f, context);
        int height = DimenUtils.dpToPx(90f, context);

        // The integer percent history is copied into floats because setPoints takes a List of
        // Float.
        List<Integer> percents = BaseApplication.getInstance().getCoreManager().getCpuPercents();
        List<Float> ps = new ArrayList<>();
        for (int percent : percents) ps.add((float) percent);

        MathCurveView curveView = new MathCurveView(context);
        curveView.setMaxValue(100L);
        curveView.setPoints(ps);
        // The view is never attached to a window, so measure and layout here are what give it
        // bounds before draw.
        curveView.measure(width, height);
        curveView.layout(0, 0, width, height);

        // ARGB_8888 keeps an alpha channel, so pixels the view leaves unpainted stay transparent
        // in the widget.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The color must be set before draw, because the bitmap is a snapshot and later changes to
        // the view do not reach it.
        curveView.setCurveColor(ThemeHelper.getPrimaryColor(context));
        curveView.draw(new Canvas(bitmap));

        view.setImageViewBitmap(R.id.curve_content, bitmap);

        // The newest sample is the last element; an empty history falls back to a live usage
        // reading.
        int per;
        if (percents.size() > 0) per = percents.get(percents.size() - 1);
        else per = CpuManager.getUsagePercent();

        MathCircleView pieView = new MathCircleView(context);

        width = DimenUtils.dpToPx(105f, context);
        height = DimenUtils.dpToPx(105f, context);

        pieView.measure(width, height);
        pieView.layout(0, 0, width, height);
        pieView.setStart(270);
        pieView.setRadius(DimenUtils.dpToPx(50f, context), DimenUtils.dpToPx(30f, context));
        pieView.setProgressColor(ThemeHelper.getPrimaryColor(context));
        // The integer expression below multiplies before dividing, so 37 percent gives 37 * 360 /
        // 100 = 13320 / 100 = 133 degrees, whereas dividing first would give 0.
        pieView.reset();
        // percent mapped to degrees of the circle
        pieView.setProgress(per * 360 / 100, false);
        Bitmap pieBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pieBitmap);
        pieView.draw(canvas);
        view.setImageViewBitmap(R.id.pie_content, pieBitmap);

        // The pie percent is shown as a bare number, without the percent sign the RAM and battery
        // widgets add.
        view.setTextViewText(R.id.pie_percent, String.valueOf(per));

        view.setTextViewText(R.id.cpu_temp, FormatUtils.formatTemperature(CpuManager.getCpuTemperature()));
        // Maximum and minimum CPU frequencies are formatted by the same helper for both labels.
        view.setTextViewText(R.id.max_freq, FormatUtils.formatFrequency(CpuManager.getMaxFreq()));
        view.setTextViewText(R.id.min_freq, FormatUtils.formatFrequency(CpuManager.getMinFreq()));

        view.setOnClickPendingIntent(R.id.widget_container, getActivityPendingIntent(context, "CPU_OPEN_MARVEL"));

        return view;
    }

    /**
     * Same off-screen drawing as the CPU widget, with a wider 225 dp curve fed from the memory
     * manager's history.
     */
    public static RemoteViews createRamWidget(Context context, int layoutId) {
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);

        int width = DimenUtils.dpToPx(225f, context);
        int height = DimenUtils.dpToPx(90f, context);

        List<Integer> percents = BaseApplication.getInstance().getMemoryManager().getHistory();
        List<Float> ps = new ArrayList<>();
        for (int percent : percents) ps.add((float) percent);

        MathCurveView curveView = new MathCurveView(context);
        curveView.setMaxValue(100L);
        curveView.setPoints(ps);
        curveView.measure(width, height);
        curveView.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        curveView.setCurveColor(ThemeHelper.getPrimaryColor(context));
        curveView.draw(new Canvas(bitmap));

        view.setImageViewBitmap(R.id.curve_content, bitmap);

        // The circle button is drawn with an icon and padding only; no theme color is applied to
        // it.
        FloatCircleView circleView = new FloatCircleView(context);

        width = DimenUtils.dpToPx(68f, context);
        height = DimenUtils.dpToPx(68f, context);

        circleView.setIcon(R.drawable.mem_boost);
        circleView.setPadding(DimenUtils.dpToPx(3f, context));
        circleView.measure(width, height);
        circleView.layout(0, 0, width, height);

        // Reassigning the local variable does not affect the curve bitmap already passed to
        // setImageViewBitmap.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        circleView.draw(new Canvas(bitmap));

        view.setImageViewBitmap(R.id.ram_clean, bitmap);
        // Tapping the drawn button opens the boost screen, while the rest of the widget opens the
        // RAM activity set below.
        view.setOnClickPendingIntent(R.id.ram_clean, getBoostPendingIntent(context));

        int per;
        // As in the CPU widget, an empty history falls back to a live reading of used memory.
        if (percents.size() > 0) per = percents.get(percents.size() - 1);
        else per = MemoryManager.readUsedPercent(context);

        view.setTextViewText(R.id.ram_percent, String.valueOf(per) + "%");

        view.setOnClickPendingIntent(R.id.widget_container, getActivityPendingIntent(context, "RAM_OPEN_MARVEL"));

        return view;
    }

    public static RemoteViews createBatteryWidget(Context context, int layoutId) {
        RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);

        int width = DimenUtils.dpToPx(200f, context);
        int height = DimenUtils.dpToPx(120f, context);

        List<Integer> percents = BaseApplication.getInstance().getBatteryManager().getBatteryPercents();
        List<Float> ps = new ArrayList<>();
        for (int percent : percents) ps.add((float) percent);

        MathCurveView curveView = new MathCurveView(context);
        curveView.setMaxValue(100L);
        curveView.setPoints(ps);
        // Only the battery curve sets maxX, here to the number of samples.
        curveView.setMaxX(ps.size());
        curveView.measure(width, height);
        curveView.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        curveView.setCurveColor(ThemeHelper.getPrimaryColor(context));
        curveView.draw(new Canvas(bitmap));

        view.setImageViewBitmap(R.id.curve_content, bitmap);

        MarvelModel.BatteryInfo batteryInfo = BatteryManager.getBatteryInfo();

        // The level is treated as a fraction: 0.8 gives 80, and the cast truncates, so 0.999 gives
        // 99.
        int per = (int) (batteryInfo.level * 100f);

        MathLevelView levelView = new MathLevelView(context);
        levelView.setInnerColor(ThemeHelper.getPrimaryColor(context));
        levelView.setPercent(per);

        width = DimenUtils.dpToPx(54f, context);
        height = DimenUtils.dpToPx(89f, context);

        levelView.measure(width, height);
        levelView.layout(0, 0, width, height);

        Bitmap levelBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        levelView.draw(new Canvas(levelBitmap));

        view.setImageViewBitmap(R.id.histogram_content, levelBitmap);

        view.setTextViewText(R.id.histogram_percent, String.valueOf(per) + "%");

        // The cast drops the fractional part before formatting, so 36.8 is shown as 36.
        view.setTextViewText(R.id.bat_temp, FormatUtils.formatTemperature((long) batteryInfo.temperature));

        // AC, USB and wireless plugs show the charge time, unplugged the remaining time
        if (batteryInfo.plugType == android.os.BatteryManager.BATTERY_PLUGGED_AC
                || batteryInfo.plugType == android.os.BatteryManager.BATTERY_PLUGGED_USB
                || batteryInfo.plugType == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            // While plugged in, the label switches to the charge title and the duration comes from
            // the stored charge time.
            view.setTextViewText(R.id.bat_remain_title, context.getString(R.string.bat_info_charge));
            view.setTextViewText(R.id.bat_remain, FormatUtils.formatDuration(SettingsHelper.getChargeTime()));
        } else {
            // Any other plugType value, including 0 for unplugged, shows the remaining-time title
            // and duration.
            view.setTextViewText(R.id.bat_remain_title, context.getString(R.string.bat_info_remain));
            view.setTextViewText(R.id.bat_remain, FormatUtils.formatDuration(SettingsHelper.getRemainTime()));
        }

        // A tap anywhere on the container opens the activity for the battery action string.
        view.setOnClickPendingIntent(R.id.widget_container, getActivityPendingIntent(context, "BAT_OPEN_MARVEL"));

        return view;
    }

}
