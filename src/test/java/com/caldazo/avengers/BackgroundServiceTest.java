/*
 * Runs the app's background service under Robolectric against CPU files in a temporary folder,
 * sticky battery broadcasts and shadowed system services. It then checks what comes out: the
 * foreground notification, stored samples, screen-off actions, the two floating windows, warning
 * toasts, home-screen widgets and the keep-alive job. Each test starts at 80% and 31 °C. tearDown
 * closes screens, destroys the service and sets the temperature back to 40 °C, because the CPU
 * files are shared by every test.
 */
package com.caldazo.avengers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.avengers.activity.MainActivity;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.manager.TemperatureWarning;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.service.MarvelService;
import com.caldazo.avengers.service.WidgetBat;
import com.caldazo.avengers.service.WidgetCpu;
import com.caldazo.avengers.service.WidgetMarvel;
import com.caldazo.avengers.service.WidgetRam;
import com.caldazo.walkr.view.FloatingView;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * Created once for the class, so the CPU files written in writeCpu last until every test has
     * run.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * The cpu.root value that was set before the class ran; restoreCpu puts it back.
     */
    private static String cpuRoot;
    private static final String GAME = "com.example.game";

    private BaseApplication app;
    private ServiceController<MarvelService> service;
    /**
     * Event types received by onEvent, in arrival order, once a test has registered this object on
     * the default bus.
     */
    private final List<EventBusHelper.Type> events = new ArrayList<>();

    // One core at 1 GHz of 2, 40 °C: written before any application is built.
    @BeforeClass
    public static void writeCpu() throws IOException {
        // The paths below are relative to the folder that cpu.root now names.
        cpuRoot = System.getProperty("cpu.root");
        System.setProperty("cpu.root", folder.getRoot().getPath());
        String cpu = "sys/devices/system/cpu/cpu0/cpufreq/";
        // A current of 1000000 against a maximum of 2000000 is the half that the CPU widget later
        // shows as 50.
        write(cpu + "scaling_cur_freq", 1000000);
        write(cpu + "cpuinfo_max_freq", 2000000);
        write(cpu + "cpuinfo_min_freq", 300000);
        temp(40);
    }

    @AfterClass
    public static void restoreCpu() {
        System.setProperty("cpu.root", cpuRoot);
    }

    private static void write(String path, int value) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        // Each file holds the number followed by a newline, as sysfs files do.
        Files.write(file.toPath(), (value + "\n").getBytes());
    }

    private static void temp(int celsius) throws IOException {
        // Written in thousandths of a degree, so 40 is stored as 40000 and read as 40°C.
        write("sys/class/thermal/thermal_zone0/temp", celsius * 1000);
    }

    @Before
    public void setUp() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Every test starts at level 80 of 100 and 310 tenths of a degree, which shows as 31 °C.
        battery(80, 310);
    }

    @After
    public void tearDown() throws IOException {
        // Closes the screens before destroying the service, then resets the shared temperature
        // file so the next test reads 40 °C again.
        Screens.finish();
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().unregister(this);
        temp(40);
    }

    /**
     * The bus calls this for each EventMessage once the object is registered; only the type is
     * kept.
     */
    public void onEvent(EventBusHelper.EventMessage message) {
        events.add(message.type);
    }

    private MarvelService startService() {
        // Uses the service start the app itself requested, so this fails if nothing asked for
        // MarvelService; flags 0, start id 1.
        service = Robolectric.buildService(MarvelService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return service.get();
    }

    private void battery(int level, int tenths) {
        // Sent sticky, so receivers registered later still get the latest level and temperature.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
    }

    private void broadcast(String action) {
        // Idles after sending, so the receivers and the work they post finish before the asserts.
        app.sendBroadcast(new Intent(action));
        Screens.idle();
    }

    /**
     * Registers GAME with the package manager; tests then make it the foreground app or a running
     * process.
     */
    private void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    private ActivityManager activityManager() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private Notification notification() {
        // 100 is the foreground notification id checked in the first test; this returns null once
        // that notification is cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
    }

    private static void resetWarning() {
        // Sets the static lastWarningTime to 0, so the once-per-duration limit no longer holds
        // back the next warning.
        ReflectionHelpers.setStaticField(TemperatureWarning.class, "lastWarningTime", 0L);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int color(View window) {
        // The window's background is a ColorDrawable, and 0 means fully transparent.
        return ((ColorDrawable) window.findViewById(R.id.float_container).getBackground()).getColor();
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        Screens.idle();
    }

    private FloatingView window() {
        // Returns the first FloatingView attached through the window manager, or null when no
        // floating window is shown.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatingView) {
                return (FloatingView) view;
            }
        }
        return null;
    }

    // The settings screen, opened from the main screen's menu.
    private View settings() {
        // Returns the decor view rather than the settings view, so later clicks reach any view on
        // the screen.
        View screen = Screens.start().getWindow().getDecorView();
        click(screen, R.id.menu_setting);
        return screen;
    }

    @Test
    public void notificationShowsReadingsOpensCpuPageAndFollowsSwitch() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // A quarter of memory left free makes 75% used.
        memory.availMem = MemoryManager.getTotalMemory() / 4;
        shadowOf(activityManager()).setMemoryInfo(memory);
        assertEquals(100, shadowOf(startService()).getLastForegroundNotificationId());
        // After 2 s the text holds the file's 40 °C, RAM at 100 − 25 = 75% and the 310 tenths as
        // 31 °C.
        Screens.wait(2000);
        assertEquals("CPU 40°C | RAM 75% | Battery 31°C",
                notification().extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity with the CPU page action.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("CPU_OPEN_MARVEL", tap.getAction());
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        // A new temperature file shows within 4 s; halving the used memory then shows 50%.
        temp(47);
        Screens.wait(4000);
        assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).startsWith("CPU 47°C"));
        memory.availMem = MemoryManager.getTotalMemory() / 2;
        Screens.wait(2000);
        assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).contains("RAM 50%"));

        // With the notification switch off, a new start command cancels notification 100.
        app.getDataManager().put("KEY_NOTIFY_SWITCH", false);
        service.startCommand(0, 2);
        assertNull(notification());
    }

    @Test
    public void samplesStoredOncePerFourMinutesOldRowsPurged() throws Exception {
        long now = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1);
        DatabaseHelper old = new DatabaseHelper(app);
        // Memory rows 8 and 6 days old, with avail set to their age, so the SUM below shows which
        // row remains.
        for (int age : new int[] {8, 6}) {
            old.getWritableDatabase().execSQL("INSERT INTO memory (time, avail) VALUES (?, ?)", new Object[] {now - age * day, age});
        }
        old.close();
        installGame();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // GAME moved to the foreground one second ago, so the service has an app to rank by
        // temperature.
        shadowOf(usage).addEvent(GAME, now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);

        DatabaseHelper helper = startService().getDbHelper();
        // These readings change after the start, yet the stored values below are the first
        // sample's 40 °C and 80%, so only one sample is kept in the 6 s.
        temp(42);
        battery(75, 330);
        Screens.wait(6000);

        // Each size is a non-negative count, so a product of 1 means that every table holds
        // exactly one row.
        assertEquals(1, helper.getTempHistory().size() * helper.getFreqHistory().size()
                * helper.getBatteryRecords().size() * helper.getRamHistory().size());
        assertEquals(40, helper.getTempHistory().get(0).temperature);
        assertEquals(Collections.singletonList(1000000), helper.getFreqHistory().get(0).freqs);
        assertEquals(80, helper.getBatteryRecords().get(0).level);
        // The 8-day-old row is purged, the 6-day-old one stays.
        assertEquals(6, DatabaseUtils.longForQuery(helper.getReadableDatabase(), "SELECT SUM(avail) FROM memory WHERE time < ?",
                new String[] {String.valueOf(now - day)}));
        // The CPU page ranks the foreground app by its stored temperature.
        View rank = Screens.card(Screens.page(Screens.start(), 0), MarvelModel.ModelType.APP_INO_ITEM);
        assertEquals(GAME, helper.getAppTemps().get(0).packageName);
        // The message argument prints the card's text when the check fails.
        assertTrue(Screens.text(rank), Screens.text(rank).contains("40°C"));
    }

    @Test
    public void screenOffCleansAndTogglesWifiRadiosPostEvents() {
        installGame();
        // The process with pid 1234 belongs to GAME and is the only running process the activity
        // manager reports.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                GAME, 1234, new String[] {GAME});
        shadowOf(activityManager()).setProcesses(Collections.singletonList(process));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Both screen-off actions are on, but they still wait for the saver switch.
        app.getDataManager().put("AUTO_KILL_PROCESS", true);
        app.getDataManager().put("AUTO_CLOSE_WIFI", true);
        startService();

        // The saver is off: nothing happens.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(activityManager()).getBackgroundPackage());
        assertTrue(wifi.isWifiEnabled());

        app.getDataManager().put("KEY_SAVER_SWITCH", true);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // With the saver on, screen off kills GAME's background process and turns Wi-Fi off, and
        // screen on turns Wi-Fi back on.
        assertEquals(GAME, shadowOf(activityManager()).getBackgroundPackage());
        assertFalse(wifi.isWifiEnabled());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(wifi.isWifiEnabled());
        // Wi-Fi that was already off at screen off stays off at screen on.
        wifi.setWifiEnabled(false);
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertFalse(wifi.isWifiEnabled());

        // Registered only now, so the screen broadcasts above add nothing to events.
        EventBus.getDefault().register(this);
        broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED);
        // A Wi-Fi state change and a Bluetooth state change each post one POWER_SETTING_CHANGE.
        assertEquals(Collections.nCopies(2, EventBusHelper.Type.POWER_SETTING_CHANGE), events);
    }

    @Test
    public void statusBarWindowShowsSwitchesMovesRestylesGoes() throws Exception {
        startService();
        View screen = settings();
        // Without the overlay permission, the switch shows no window.
        ShadowSettings.setCanDrawOverlays(false);
        click(screen, R.id.switch_float_status);
        assertNull(window());
        ShadowSettings.setCanDrawOverlays(true);
        click(screen, R.id.switch_float_status);
        FloatingView window = window();
        // Collapsed, the window shows only the CPU temperature.
        assertEquals("40°C", text(window, R.id.text_summary));

        // The first tap expands the window to CPU, RAM and battery; the second tap collapses it
        // again.
        window.getChildAt(0).performClick();
        assertEquals("40°C | " + MemoryManager.readUsedPercent(app) + "% | 31°C | ", Screens.text(window));
        window.getChildAt(0).performClick();
        assertNull(window.findViewById(R.id.text_cpu));

        // A press at x 100 then moves to 200 and 300, all at y 10; afterwards the stored
        // FLOATING_STATUS_POS_X equals the window's x.
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 300}}) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], move[1], 10, 0));
        }
        assertEquals(window.getLayoutParams().x, app.getDataManager().getInt("FLOATING_STATUS_POS_X", 0));

        // The battery radio switches the summary to 31 °C, and a broadcast of 350 tenths shows 35
        // °C within half a second.
        click(screen, R.id.status_radio_bat);
        assertEquals("31°C", text(window, R.id.text_summary));
        battery(80, 350);
        Screens.wait(500);
        assertEquals("35°C", text(window, R.id.text_summary));
        // The background box leaves the window transparent.
        click(screen, R.id.check_bg_status);
        assertEquals(0, color(window));

        // Turning the switch off again removes the window.
        click(screen, R.id.switch_float_status);
        assertNull(window());
    }

    @Test
    public void desktopWindowFollowsTheSettingsEvents() throws Exception {
        startService();
        View screen = settings();
        ShadowSettings.setCanDrawOverlays(true);
        click(screen, R.id.switch_float_desktop);
        FloatingView window = window();
        assertEquals("40°C", text(window, R.id.text_summary));
        // A temperature of 44 shows in the window within 4 s.
        temp(44);
        Screens.wait(4000);
        assertEquals("44°C", text(window, R.id.text_summary));

        // The RAM choice shows the used percent on green, and the thor theme recolours the
        // background to cyan.
        click(screen, R.id.desktop_radio_ram);
        assertEquals(MemoryManager.readUsedPercent(app) + "%", text(window, R.id.text_summary));
        assertEquals(app.getResources().getColor(R.color.green_primary), color(window));
        click(screen, R.id.theme_thor);
        assertEquals(app.getResources().getColor(R.color.cyan_primary), color(window));
        // the main screen has been recreated in the new theme, with the settings still open
        screen = app.getActivity().getWindow().getDecorView();
        click(screen, R.id.check_bg_desktop);
        assertEquals(0, color(window));

        click(screen, R.id.switch_float_desktop);
        assertNull(window());
    }

    @Test
    public void warningToastAtTheThresholdOncePerDuration() throws Exception {
        resetWarning();
        // A CPU threshold of 40 equals the file's 40 °C, so the first reading warns once.
        app.getDataManager().put("KEY_WARNING_SWITCH", true);
        app.getDataManager().put("KEY_WARNING_CPU", 40);
        startService();
        Screens.wait(2000);
        assertEquals(1, ShadowToast.shownToastCount());
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("40°C", text(toast, R.id.toast_temp));
        assertEquals(app.getString(R.string.cpu_temp_warning), text(toast, R.id.toast_detail));

        // A second warning inside the duration, then a reading below the threshold, then one at it.
        battery(80, 500);
        Screens.idle();
        // Clearing the time after the 500 reading leaves only the threshold to decide the next two
        // readings.
        resetWarning();
        // 449 tenths leaves the count at 1 and 450 raises it to 2, so 450 tenths is the first
        // value that reaches the battery threshold.
        battery(80, 449);
        Screens.idle();
        assertEquals(1, ShadowToast.shownToastCount());
        battery(80, 450);
        Screens.idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.bat_temp_warning), text(ShadowToast.getLatestToast().getView(), R.id.toast_detail));

        resetWarning();
        // With the switch off, even 50 °C with a cleared time shows no toast.
        app.getDataManager().put("KEY_WARNING_SWITCH", false);
        battery(80, 500);
        Screens.idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void placedWidgetsRedrawnByServiceAndOpenScreens() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        Class<?>[] providers = {WidgetMarvel.class, WidgetCpu.class, WidgetRam.class, WidgetBat.class};
        int[] layouts = {R.layout.widget_view_marvel, R.layout.widget_view_cpu, R.layout.widget_view_ram, R.layout.widget_view_bat};
        int[] ids = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each provider is enabled before its widget is created, in array order, so ids[i]
            // belongs to providers[i] and layouts[i].
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, providers[i])));
            Screens.idle();
            ids[i] = shadowOf(manager).createWidget((Class) providers[i], layouts[i]);
        }
        startService();
        temp(45);
        battery(60, 310);
        // After 4 s the widgets show 45 °C, the CPU at 1 GHz of 2 GHz as 50, and the battery at
        // 60%.
        Screens.wait(4000);

        View cpu = shadowOf(manager).getViewFor(ids[1]);
        assertEquals("45°C", text(shadowOf(manager).getViewFor(ids[0]), R.id.text_cpu));
        assertEquals("45°C", text(cpu, R.id.cpu_temp));
        assertEquals("50", text(cpu, R.id.pie_percent));
        assertEquals("60%", text(shadowOf(manager).getViewFor(ids[3]), R.id.histogram_percent));
        assertEquals("Remaining time", text(shadowOf(manager).getViewFor(ids[3]), R.id.bat_remain_title));
        // Full and plugged into USB changes the battery widget's title to the charging time.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        Screens.idle();
        assertEquals("Time to full charge", text(shadowOf(manager).getViewFor(ids[3]), R.id.bat_remain_title));
        // The pie is drawn into a bitmap.
        assertTrue(((ImageView) cpu.findViewById(R.id.pie_content)).getDrawable() instanceof BitmapDrawable);

        // Each click opens a page by its action, or the boost screen (no action).
        Object[][] clicks = {{0, R.id.content_container, "CPU_OPEN_MARVEL"}, {0, R.id.boost_container, null},
                {1, R.id.widget_container, "CPU_OPEN_MARVEL"}, {2, R.id.widget_container, "RAM_OPEN_MARVEL"},
                {2, R.id.ram_clean, null}, {3, R.id.widget_container, "BAT_OPEN_MARVEL"}};
        // Each row gives the widget index, the clicked view and the expected action; a null action
        // means ThemeActivity opens, any other action means MainActivity.
        for (Object[] click : clicks) {
            shadowOf(manager).getViewFor(ids[(int) click[0]]).findViewById((int) click[1]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(click[2], opened.getAction());
            assertEquals(click[2] == null ? ThemeActivity.class.getName() : MainActivity.class.getName(),
                    app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        }
    }

    @Test
    public void serviceWhoseDatabaseFailsStopsWithoutItsListeners() {
        // a folder where the database file goes
        assertTrue(app.getDatabasePath("marvel.db").mkdirs());
        // Opening the database fails, so the service stops itself.
        assertTrue(shadowOf(startService()).isStoppedBySelf());
        // A later battery broadcast must pass without error once the service's receivers are gone.
        battery(60, 350);
        Screens.idle();
        // Destroyed and nulled here, so tearDown does not destroy it a second time.
        service.destroy();
        service = null;
    }

    @Test
    public void keepAliveJobScheduledAndRestartsStoppedService() throws Exception {
        // The app schedules this job at startup; its request repeats every 15 minutes.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("KEEP_ALIVE_JOB").iterator().next();
        assertTrue(request.isPeriodic());
        assertEquals(TimeUnit.MINUTES.toMillis(15), request.getIntervalMs());
        shadowOf(app).clearStartedServices();
        // Runs the job through the platform job service; the first run starts MarvelService.
        JobProxy.Common job = new JobProxy.Common(Robolectric.buildService(PlatformJobService.class).create().get(),
                new JobCat("test"), request.getJobId());
        assertEquals(Job.Result.SUCCESS, job.executeJobRequest(job.getPendingRequest(true, false), null));
        assertEquals(MarvelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MarvelService.class);
        // Once MarvelService is reported as running, the next run starts nothing.
        shadowOf(activityManager()).setServices(Collections.singletonList(running));
        // A periodic job does not run again within 2 s of its last run.
        Thread.sleep(2000);
        assertEquals(Job.Result.SUCCESS, job.executeJobRequest(job.getPendingRequest(true, false), null));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
