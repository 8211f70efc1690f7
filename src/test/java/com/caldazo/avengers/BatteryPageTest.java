/*
 * Drives the battery page, page 2 of MainActivity, under Robolectric. Sticky battery broadcasts,
 * rows written straight into the battery table and system settings feed the cards. Taps on the
 * cards are checked against settings, Wi-Fi, Bluetooth, volume and the activities started. Each
 * test builds the screen with start() and closes it in destroy(), and a broadcast meant for the
 * first binding must be sent before start(). view() lays the page out again, so the card it finds
 * is bound.
 */
package com.caldazo.avengers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.caldazo.avengers.activity.MainActivity;
import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.adapter.CardAdapter;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.EventBusHelper.EventMessage;
import com.caldazo.avengers.helper.EventBusHelper.Type;
import com.caldazo.avengers.helper.SettingsHelper;
import com.caldazo.avengers.model.MarvelModel.ModelType;
import com.caldazo.avengers.view.MathCurveView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import static android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_OFF_TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryPageTest {
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private ActivityController<MainActivity> main;
    private RecyclerView page;

    /**
     * Launches MainActivity with the launcher's intent and keeps page 2, the battery page.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Screens.idle();
        page = Screens.page(main.get(), 2);
    }

    @After
    public void destroy() {
        // Tests that restart the screen destroy the old one themselves; this closes the last one.
        main.pause().stop().destroy();
    }

    private void battery(int level, int plug, int status, int temp) {
        // Sent sticky with scale 100, so level is a percent; voltage 4100 and good health are
        // fixed, and the idle lets the page update.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plug)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temp));
        Screens.idle();
    }

    // Lays the page out again: cards that scrolled off are bound again.
    private View view(ModelType type, int id) {
        View card = Screens.card(Screens.layout(page), type);
        return id == 0 ? card : card.findViewById(id);
    }

    private String text(ModelType type) {
        return Screens.text(view(type, 0));
    }

    private void click(ModelType type, int id) {
        view(type, id).performClick();
        Screens.idle();
    }

    private int icon(int id) {
        // The resource the shown drawable was created from, which tells an on icon from an off
        // icon.
        return shadowOf(((ImageView) view(ModelType.BAT_DETAIL, id)).getDrawable()).getCreatedFromResId();
    }

    private void writeSettings(int mode) {
        // Sets this app's WRITE_SETTINGS app-op; MODE_ERRORED makes the setting items ask for the
        // permission.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    private int setting(String name) {
        // -1 when the setting has never been written.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    private void set(String name, int value) {
        Settings.System.putInt(app.getContentResolver(), name, value);
    }

    // brightness, screen timeout, haptic, volume, wifi, bluetooth
    private void assertSettings(int brightness, int timeout, int haptic, int volume, boolean radios) {
        assertEquals(brightness, setting(SCREEN_BRIGHTNESS));
        assertEquals(timeout, setting(SCREEN_OFF_TIMEOUT));
        assertEquals(haptic, setting(HAPTIC_FEEDBACK_ENABLED));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(radios, wifi.isWifiEnabled());
        assertEquals(radios, BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    /**
     * The user's own values that the saver must restore: brightness 200, a 60 s timeout, haptic
     * on, volume 7 and both radios on.
     */
    private void userSettings() {
        set(SCREEN_BRIGHTNESS, 200);
        set(SCREEN_OFF_TIMEOUT, 60000);
        set(HAPTIC_FEEDBACK_ENABLED, 1);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    // Taps the saver switch and lets the knob slide.
    private void toggleSaver() {
        click(ModelType.BAT_SAVE_SUMMARY, R.id.switch_button);
        // One second is enough for the knob to finish sliding before translationX is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void summaryShowsLevelTemperatureAndChargeOrRemainingTime() {
        // 305 tenths show as 30 °C, so tenths are cut rather than rounded; 40% while discharging
        // shows 03:20, which is five minutes per point.
        battery(40, 0, DISCHARGING, 305);
        start();
        assertEquals("Battery | More | 40% | Remaining time | 03:20 | Temperature | 30°C | ", text(ModelType.BAT_SUMMARY));
        // Every plug type counts as charging, and the 43 points to full show as 00:43.
        for (int plug : new int[] {BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB,
                BatteryManager.BATTERY_PLUGGED_WIRELESS}) {
            battery(57, plug, BatteryManager.BATTERY_STATUS_CHARGING, 312);
            assertEquals("Battery | More | 57% | Time to full charge | 00:43 | Temperature | 31°C | ",
                    text(ModelType.BAT_SUMMARY));
        }
        assertEquals(57, (int) ReflectionHelpers.getField(view(ModelType.BAT_SUMMARY, R.id.histogram_content), "percent"));
        // The saver card goes by the plug as well: full on the charger is still on the charger.
        battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL, 312);
        assertTrue(text(ModelType.BAT_SAVE_SUMMARY).startsWith("Power saver | Time to full charge | 00:00 | "));
        // Two of the service's battery rows, 20 minutes apart, give the drain rate.
        battery(60, 0, DISCHARGING, 312);
        SettingsHelper.onBatteryRecord();
        battery(55, 0, DISCHARGING, 312);
        // With RECORD_MINUTE 20 minutes in the past, the summary reads 03:40: 5 points in 20
        // minutes is 4 minutes per point, and 55 × 4 = 220 minutes.
        app.getDataManager().put("RECORD_MINUTE", (int) (System.currentTimeMillis() / 60000) - 20);
        SettingsHelper.onBatteryRecord();
        // The posted event makes the page read the stored rate again.
        EventBus.getDefault().post(new EventMessage(Type.POWER_SETTING_CHANGE));
        assertTrue(text(ModelType.BAT_SUMMARY).contains("55% | Remaining time | 03:40 | "));
    }

    @Test
    public void detailsFollowBroadcastsAndItemsToggleOrAskForThePermission() {
        // Wi-Fi and auto brightness start on, and Bluetooth and rotation start off, which matches
        // the before icons.
        wifi.setWifiEnabled(true);
        set(Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        battery(80, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING, 305);
        start();
        assertTrue(text(ModelType.BAT_DETAIL).startsWith("Status | Charging | Health | Good | Power source | USB | "
                + "Voltage | 4100 mv | Temperature | 30°C | Level | 80% | "));
        // 352 tenths show as 35 °C, and no plug reads as not plugged in.
        battery(15, 0, DISCHARGING, 352);
        assertTrue(text(ModelType.BAT_DETAIL).startsWith("Status | Discharging | Health | Good | Power source | "
                + "Not plugged in | Voltage | 4100 mv | Temperature | 35°C | Level | 15% | "));

        int[] items = {R.id.setting_wifi, R.id.setting_bluetooth, R.id.setting_auto, R.id.setting_rotation};
        int[] before = {R.drawable.setting_wifi_on, R.drawable.setting_bluetooth_off, R.drawable.setting_auto_on,
                R.drawable.setting_rotation_off};
        int[] after = {R.drawable.setting_wifi_off, R.drawable.setting_bluetooth_on, R.drawable.setting_auto_off,
                R.drawable.setting_rotation_on};
        // Each tap flips one item, checked by its icon here and by the system state below.
        for (int i = 0; i < items.length; i++) {
            assertEquals(before[i], icon(items[i]));
            click(ModelType.BAT_DETAIL, items[i]);
            assertEquals(after[i], icon(items[i]));
        }
        assertFalse(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
        click(ModelType.BAT_DETAIL, R.id.setting_info);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        click(ModelType.BAT_DETAIL, R.id.setting_wifiset);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Without the permission, every item, including the two that only open screens, shows the
        // dialog and starts nothing; Wi-Fi stays off.
        writeSettings(AppOpsManager.MODE_ERRORED);
        for (int id : new int[] {R.id.setting_wifi, R.id.setting_bluetooth, R.id.setting_auto, R.id.setting_rotation,
                R.id.setting_info, R.id.setting_wifiset}) {
            click(ModelType.BAT_DETAIL, id);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        assertFalse(wifi.isWifiEnabled());
        // The dialog's positive button opens PermissionActivity and asks for
        // ACTION_MANAGE_WRITE_SETTINGS.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_button_positive).performClick();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getStringExtra("permission_name"));
    }

    /**
     * Inserts a battery row for each i in [from, to): i × 4 minutes old, level 70 + i, temperature
     * 30 for even i and 33 for odd i.
     */
    private void rows(SQLiteDatabase db, int from, int to) {
        for (int i = from; i < to; i++) {
            ContentValues row = new ContentValues();
            row.put("time", System.currentTimeMillis() - i * 240000L);
            row.put("level", 70 + i);
            row.put("temp", 30 + i % 2 * 3);
            db.insert("battery", null, row);
        }
    }

    @Test
    public void curvesDrawTheStoredRowsFromTenAndTheLevelFollowsBroadcasts() {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // Nine rows are too few, so both curves show the no-data text.
        rows(db, 0, 9);
        battery(70, 0, DISCHARGING, 300);
        start();
        assertTrue(text(ModelType.BAT_LEVELS).endsWith("Not enough data yet | "));
        assertTrue(text(ModelType.BAT_TEMPS).endsWith("Not enough data yet | "));
        main.pause().stop().destroy();

        // The tenth row brings the count to 10, and the curves are drawn.
        rows(db, 9, 10);
        start();
        MathCurveView levels = (MathCurveView) view(ModelType.BAT_LEVELS, R.id.curve_content);
        List<Float> points = new ArrayList<>();
        // Oldest first: i = 9 is 36 minutes old with level 79, so the points run from 79 down to
        // 70.
        for (int i = 9; i >= 0; i--) {
            points.add(70f + i);
        }
        assertEquals(points, ReflectionHelpers.getField(levels, "points"));
        assertEquals(100, levels.getMaxValue());
        assertFalse(text(ModelType.BAT_LEVELS).contains("Not enough data yet"));
        // Five rows at 30 and five at 33 average 31.5, which shows as 31 °C; the axis runs from 0
        // to 100.
        assertTrue(text(ModelType.BAT_TEMPS).startsWith(
                "Battery temperature | Avg: 31°C | Max: 33°C | Min: 30°C | 100°C | 0°C | "));
        // The current level comes from the broadcast, not from the rows.
        battery(42, 0, DISCHARGING, 300);
        assertTrue(text(ModelType.BAT_LEVELS).startsWith("Battery level | Current: 42% | 100% | 0% | "));
    }

    @Test
    public void historyBarsShowTheBatteryUsedOnEachDaySinceTheOldestRow() {
        start();
        // With no rows the bars are empty, yet the view still has a height.
        assertEquals("Battery history | Battery use of the past days | ", text(ModelType.BAT_HISTORY_SUMMARY));
        assertEquals("Each bar is the battery used in one day | ", text(ModelType.BAT_HISTORY_DETAIL));
        View hist = view(ModelType.BAT_HISTORY_HIST, R.id.hist_view);
        assertEquals(Collections.emptyList(), ReflectionHelpers.getField(hist, "points"));
        assertTrue(hist.getHeight() > 0);
        main.pause().stop().destroy();

        // levels out of a scale of 50, hours from today's midnight: three days ago 50 to 40 (20%)
        // and charged to 45; yesterday 30 (30%) and charged to 50; now 45 (10%)
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // −62 h is 10:00 three days ago and −16 h is 08:00 yesterday; no row falls two days ago,
        // so that day's bar is 0.
        long[][] rows = {{-62, 50}, {-58, 40}, {-52, 45}, {-16, 30}, {-15, 50}};
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        for (long[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("time", midnight + row[0] * 3600000L);
            values.put("level", row[1]);
            db.insert("battery", null, values);
        }
        ContentValues now = new ContentValues();
        now.put("time", System.currentTimeMillis());
        now.put("level", 45);
        db.insert("battery", null, now);
        // A current level of 45 of 50 matches the latest row.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));
        start();
        hist = view(ModelType.BAT_HISTORY_HIST, R.id.hist_view);
        assertEquals(Arrays.asList(20, 0, 30, 10), ReflectionHelpers.getField(hist, "points"));
        // The first bar's label offset is the day of the month three days ago.
        assertEquals(LocalDate.now().minusDays(3).getDayOfMonth(), (int) ReflectionHelpers.getField(hist, "startOffset"));
    }

    private static final ModelType[] SAVER_CARDS = {ModelType.BAT_SAVE_SUMMARY, ModelType.BAT_SAVE_MOST,
            ModelType.BAT_SAVE_CUSTOM, ModelType.BAT_SAVE_AUTO};

    /**
     * On means every saver card hides its off mark, the stored flag is set, and the knob sits 52
     * px to the right.
     */
    private void assertSaver(boolean on) {
        for (ModelType type : SAVER_CARDS) {
            assertEquals(on, view(type, R.id.off_mark).getVisibility() == View.GONE);
        }
        assertEquals(on, SettingsHelper.isSaverOn());
        assertEquals(on ? 52f : 0f, view(ModelType.BAT_SAVE_SUMMARY, R.id.switch_icon_container).getTranslationX(), 0);
    }

    @Test
    public void saverSwitchBacksUpAppliesAndRestoresTheSettings() {
        userSettings();
        battery(50, 0, DISCHARGING, 300);
        start();
        assertSaver(false);
        // Turning the saver on applies brightness 25, a 15 s timeout, haptic off and both radios
        // off; the volume stays at 7.
        toggleSaver();
        assertSettings(25, 15000, 0, 7, false);
        main.pause().stop().destroy();
        // A new screen shows the saver still on, so the state outlives the activity.
        start();
        assertSaver(true);
        // 50% shows 04:10, which is five minutes per point.
        assertEquals("Power saver | Remaining time | 04:10 | Time saved | 01:15 | ", text(ModelType.BAT_SAVE_SUMMARY));
        toggleSaver();
        assertSaver(false);
        // Turning the saver off restores the values that userSettings wrote.
        assertSettings(200, 60000, 1, 7, true);
    }

    @Test
    public void withoutPermissionTheSaverTurnsOnAfterTheGrant() {
        writeSettings(AppOpsManager.MODE_ERRORED);
        userSettings();
        start();
        CardAdapter adapter = (CardAdapter) page.getAdapter();
        // Without the permission, a permission card comes first on the page.
        assertEquals(ModelType.COMMON_PERMISSION, adapter.getItem(0).type);
        // The switch stays off and shows the dialog instead.
        click(ModelType.BAT_SAVE_SUMMARY, R.id.switch_button);
        assertSaver(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_button_positive).performClick();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getStringExtra("permission_name"));

        writeSettings(AppOpsManager.MODE_ALLOWED);
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // Returns RESULT_OK from the settings screen that PermissionActivity started, with the
        // app-op now allowed.
        shadowOf(permission).receiveResult(shadowOf(permission).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSaver(true);
        assertSettings(25, 15000, 0, 7, false);
        // After the grant the permission card is gone and the summary comes first.
        assertEquals(ModelType.BAT_SUMMARY, adapter.getItem(0).type);
    }

    /**
     * Releases at the middle of third 0, 1 or 2 of the switcher's width; third 2, for example,
     * lands at 5/6 of the width.
     */
    private void tap(int id, int third) {
        View switcher = view(ModelType.BAT_SAVE_CUSTOM, id);
        switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                switcher.getWidth() * (third + 0.5f) / 3, 1, 0));
    }

    private void assertRadios(boolean most) {
        assertEquals(most, ((CompoundButton) view(ModelType.BAT_SAVE_MOST, R.id.save_most_radio)).isChecked());
        assertEquals(!most, ((CompoundButton) view(ModelType.BAT_SAVE_CUSTOM, R.id.save_custom_radio)).isChecked());
    }

    @Test
    public void saverModesExcludeEachOtherAndApplyTheirSettings() {
        userSettings();
        start();
        toggleSaver();
        assertRadios(true);
        click(ModelType.BAT_SAVE_CUSTOM, R.id.save_custom_radio);
        assertRadios(false);
        // Custom mode starts at brightness 127, a 30 s timeout and half the maximum volume.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertSettings(127, 30000, 0, max / 2, false);

        // Turns Wi-Fi, Bluetooth and haptic back on.
        for (int id : new int[] {R.id.wifi_switch, R.id.bluetooth_switch, R.id.haptic_switch}) {
            click(ModelType.BAT_SAVE_CUSTOM, id);
        }
        // The top third of brightness gives 204, the first third of sleep gives 15 s, and the top
        // third of volume gives the maximum.
        tap(R.id.brightness_switch, 2);
        tap(R.id.sleep_switch, 0);
        tap(R.id.volume_switch, 2);
        assertSettings(204, 15000, 1, max, true);
        // Stored as minutes from midnight, 1275 and 405, so this range crosses midnight.
        for (int[] time : new int[][] {{R.id.time_start, 21, 15}, {R.id.time_end, 6, 45}}) {
            click(ModelType.BAT_SAVE_CUSTOM, time[0]);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TimePicker picker = dialog.findViewById(R.id.time_picker);
            picker.setHour(time[1]);
            picker.setMinute(time[2]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.idle();
        }
        assertEquals(21 * 60 + 15, SettingsHelper.getCustomBegin());
        assertEquals(6 * 60 + 45, SettingsHelper.getCustomEnd());
        assertTrue(text(ModelType.BAT_SAVE_CUSTOM).startsWith("Custom mode | From | 21:15 | To | 06:45 | "));

        // Back in the most mode its values apply, but the volume stays at the custom maximum,
        // because this mode leaves volume alone.
        click(ModelType.BAT_SAVE_MOST, R.id.save_most_radio);
        assertRadios(true);
        assertSettings(25, 15000, 0, max, false);
        toggleSaver();
        // Turning the saver off restores the user's values again.
        assertSettings(200, 60000, 1, 7, true);
    }

    @Test
    public void autoOptionBoxesStoreTheFlagsTheScreenActionsRead() {
        start();
        toggleSaver();
        // Each box sets one flag.
        for (int id : new int[] {R.id.kill_process_switch, R.id.enter_saver_switch, R.id.close_wifi_switch}) {
            click(ModelType.BAT_SAVE_AUTO, id);
        }
        assertTrue(SettingsHelper.isKillProcessEnabled() && SettingsHelper.isEnterSaverEnabled()
                && SettingsHelper.isAutoSwitch());
        // A second tap clears only the Wi-Fi flag.
        click(ModelType.BAT_SAVE_AUTO, R.id.close_wifi_switch);
        assertFalse(SettingsHelper.isAutoSwitch());
        assertTrue(((CompoundButton) view(ModelType.BAT_SAVE_AUTO, R.id.kill_process_switch)).isChecked());
    }
}
