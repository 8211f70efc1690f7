/*
 * Runs MainActivity under Robolectric and works the side menu, the settings fragment and the shop
 * through real clicks, checking the stored preferences, the started intents, the dialogs and the
 * events posted on the default EventBus. Every activity built through start() or added to
 * `started` is torn down after the test, and so is the service when one was built. The store page
 * checks take intents in the order the clicks started them. Posted collects event types in the
 * order they were posted, so the floating test can check the whole sequence.
 */
package com.caldazo.avengers;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.avengers.activity.MainActivity;
import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.data.PreferenceStore;
import com.caldazo.avengers.fragment.SettingFragment;
import com.caldazo.avengers.fragment.ShopFragment;
import com.caldazo.avengers.fragment.WhistListFragment;
import com.caldazo.avengers.helper.EventBusHelper.EventMessage;
import com.caldazo.avengers.helper.EventBusHelper.Type;
import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.avengers.manager.DesktopFloatManager;
import com.caldazo.avengers.manager.FloatingManager;
import com.caldazo.avengers.manager.TemperatureWarning;
import com.caldazo.avengers.model.MarvelModel.ModelType;
import com.caldazo.avengers.service.MarvelService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

    /**
     * The same application instance is shared by every screen in a test, so its preference store
     * shows what the screens wrote.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = app.getDataManager();
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ServiceController<MarvelService> service;
    private final Posted posted = new Posted();
    private static final String PKG = "com.caldazo.avengers";

    /**
     * EventBus calls the public onEvent of a registered subscriber for each EventMessage, so
     * `types` records the posted types in order.
     */
    public static class Posted {
        final List<Type> types = new ArrayList<>();

        public void onEvent(EventMessage message) {
            types.add(message.type);
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Activities are taken down through their lifecycle so the receivers and listeners
            // they registered don't leak into the next test.
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        // Only the floating test registers the subscriber, so the check skips the unregister in
        // all other tests.
        if (EventBus.getDefault().isRegistered(posted)) {
            EventBus.getDefault().unregister(posted);
        }
    }

    // Screens.start(), keeping the activity to destroy it after the test.
    private MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        started.add(controller);
        // Lets the main looper run the work posted during launch, such as the rate dialog, before
        // the caller looks at the screen.
        Screens.idle();
        return controller.get();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Running idle after each click lets posted fragment transactions, dialogs and started
        // intents happen before the next assertion.
        Screens.idle();
    }

    private static boolean checked(View root, int id) {
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void assertStorePage(String page) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next one
        // started and a stale intent cannot match.
        assertEquals("market://" + page, shadowOf(app).getNextStartedActivity().getDataString());
    }

    private View openSettings(MainActivity activity) {
        click(activity.getWindow().getDecorView(), R.id.menu_setting);
        // The menu item adds the settings fragment under the tag "Setting", which is how the tests
        // find it and later check that it is gone.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("Setting");
        assertTrue(fragment instanceof SettingFragment);
        return fragment.getView();
    }

    @Test
    public void menuOpensSettingsAndTheRateAndUpgradeDialogs() {
        MainActivity activity = start();
        View settings = openSettings(activity);
        // A fresh settings screen hides the upgrade and other-apps rows.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_upgrade).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_apps).getVisibility());
        activity.onBackPressed();
        Screens.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Setting"));

        View menu = activity.findViewById(R.id.menu_container);
        click(menu, R.id.menu_feedback);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.content_rate), text(latestDialog(), R.id.alert_content));
        click(latestDialog(), R.id.alert_button_positive);
        assertStorePage("details?id=" + PKG);
        // The positive button opens the store and dismisses the dialog.
        assertFalse(rate.isShowing());
        click(menu, R.id.menu_feedback);
        // The menu shows the same Dialog object again instead of building a new one.
        assertTrue(rate.isShowing());
        click(latestDialog(), R.id.alert_button_negative);
        assertFalse(rate.isShowing());
        // The negative button starts nothing, so the queue of started intents is empty.
        assertNull(shadowOf(app).getNextStartedActivity());

        click(menu, R.id.menu_upgrade);
        assertEquals(app.getString(R.string.upgrade_content), text(latestDialog(), R.id.alert_content));
        click(latestDialog(), R.id.alert_button_positive);
        assertStorePage("details?id=com.caldazo.marvel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratePromptShowsOnEveryFifthStartUntilRatedOrNever() {
        // later: back five starts on; never: stopped
        for (int button : new int[] {R.id.alert_button_negative, R.id.alert_button_never}) {
            // On the first pass this is whatever dialog came before, or null if none did.
            Dialog last = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 4; i++) {
                start();
            }
            // The first four starts show no new dialog; only the fifth start shows one.
            assertTrue(last == ShadowDialog.getLatestDialog());
            start();
            Dialog rate = ShadowDialog.getLatestDialog();
            assertTrue(rate != last && rate.isShowing());
            click(latestDialog(), button);
            // After "later" the next loop pass needs five more starts to bring the dialog back.
            // After "never" the prompt stays off.
            assertFalse(rate.isShowing());
        }
        start();
        // After "never", a further start leaves the counter at 0.
        assertEquals(0, prefs.getInt("KEY_RATE_COUNTS", 0));

        prefs.put("KEY_RATE_ENABLE", true);
        // With the count set to 4 and the prompt turned back on, the next start is the fifth and
        // shows the dialog.
        prefs.put("KEY_RATE_COUNTS", 4);
        start();
        click(latestDialog(), R.id.alert_button_positive);
        assertStorePage("details?id=" + PKG);
        // Rating also turns the prompt off for good.
        assertFalse(prefs.getBoolean("KEY_RATE_ENABLE", true));
    }

    @Test
    public void settingsStoreWhatTheyShowAndOpenTheirScreens() {
        MainActivity activity = start();
        View settings = openSettings(activity);
        assertEquals("1.0", text(settings, R.id.about_version_code));

        int[][] themes = {{R.id.theme_stark, R.style.Marvel_Theme_Stark, R.color.red_primary},
                {R.id.theme_thor, R.style.Marvel_Theme_Thor, R.color.cyan_primary},
                {R.id.theme_captain, R.style.Marvel_Theme_Captain, R.color.blue_primary},
                {R.id.theme_natalia, R.style.Marvel_Theme_Natalia, R.color.black_primary},
                {R.id.theme_hulk, R.style.Marvel_Theme_Hulk, R.color.green_primary}};
        for (int[] theme : themes) {
            click(settings, theme[0]);
            // The chosen theme's primary color is read back through ThemeHelper, so the stored
            // choice and the color agree.
            assertEquals(app.getColor(theme[2]), ThemeHelper.getPrimaryColor(app));
            // The open screen takes the new theme at once, with the settings screen still over it.
            activity = (MainActivity) started.get(0).get();
            settings = activity.getSupportFragmentManager().findFragmentByTag("Setting").getView();
            assertEquals(app.getColor(theme[2]), ((TextView) activity.findViewById(R.id.tab_title)).getCurrentTextColor());
            // A newly created activity must take the chosen style as its theme. It is added to
            // `started` so tearDown destroys it.
            ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).create();
            started.add(next);
            assertEquals(theme[1], (int) shadowOf(next.get()).callGetThemeResId());
        }

        // Fahrenheit: the pages behind show every temperature in °F.
        click(settings, R.id.check_box_temp);
        // Pages 0 and 2 both show temperatures; the check fails if even one °C remains.
        for (int page : new int[] {0, 2}) {
            String text = Screens.text(Screens.page(activity, page));
            assertTrue(text, text.contains("°F") && !text.contains("°C"));
        }

        // The notification box turns the running service's notification off and on.
        service = Robolectric.buildService(MarvelService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (boolean on : new boolean[] {false, true}) {
            click(settings, R.id.check_box_notify);
            // Each click sends the service a new start intent, which is passed on so the service
            // applies the changed setting.
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            // The first click turns notification 100 off and the second turns it back on.
            assertEquals(on, shadowOf(notifications).getNotification(100) != null);
        }

        View panel = settings.findViewById(R.id.warning_container);
        click(settings, R.id.switch_warning);
        // Switching warnings on shows the options panel, and switching them off hides it.
        assertTrue(TemperatureWarning.isWarningEnabled() && panel.getVisibility() == View.VISIBLE);
        click(settings, R.id.switch_warning);
        assertTrue(!TemperatureWarning.isWarningEnabled() && panel.getVisibility() != View.VISIBLE);
        int[] radios = {R.id.radiao_5, R.id.radiao_10, R.id.radiao_15};
        for (int i = 0; i < 3; i++) {
            click(settings, radios[i]);
            // The radios give 5, 10 and 15 minutes in milliseconds; for i = 2 that is 3 × 5 ×
            // 60000 = 900000.
            assertEquals((i + 1) * 5 * 60 * 1000, TemperatureWarning.getWarningDuration());
            // Choosing one radio unchecks the next one, so the three act as one group.
            assertTrue(checked(settings, radios[i]) && !checked(settings, radios[(i + 1) % 3]));
        }

        click(settings, R.id.setting_whitelist);
        Intent whitelist = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), whitelist.getComponent().getClassName());
        // The whitelist row starts ThemeActivity; building it from that intent shows that it hosts
        // the whitelist fragment.
        ActivityController<ThemeActivity> screen = Robolectric.buildActivity(ThemeActivity.class, whitelist).setup();
        started.add(screen);
        assertTrue(screen.get().getSupportFragmentManager().getFragments().get(0) instanceof WhistListFragment);
        click(settings, R.id.setting_rate);
        assertStorePage("details?id=" + PKG);
        click(settings, R.id.setting_apps);
        assertStorePage("search?q=pub:Caldazo");
        click(settings, R.id.setting_upgrade);
        assertStorePage("details?id=com.caldazo.marvel");
        click(settings, R.id.setting_boost);
        // Boost opens the system usage-access settings rather than a store page.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        click(settings, R.id.button_back);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Setting"));
    }

    @Test
    public void thresholdDialogsStoreOnlyThirtyToEighty() {
        // Both thresholds start at 60 so the first label check is known.
        prefs.put("KEY_WARNING_CPU", 60);
        prefs.put("KEY_WARNING_BAT", 60);
        View settings = openSettings(start());
        int[] fields = {R.id.threshold_cpu, R.id.threshold_bat};
        String[] keys = {"KEY_WARNING_CPU", "KEY_WARNING_BAT"};
        for (int i = 0; i < 2; i++) {
            assertEquals("60°C", text(settings, fields[i]));
            click(settings, fields[i]);
            // 90 and the empty entry are rejected and the dialog stays open; 45 is accepted and
            // closes it.
            for (String entry : new String[] {"90", "", "45"}) {
                ((TextView) latestDialog().findViewById(R.id.input_edit)).setText(entry);
                click(latestDialog(), R.id.input_button_positive);
                assertEquals(entry.equals("45"), !ShadowDialog.getLatestDialog().isShowing());
            }
            assertEquals(app.getString(R.string.set_warning_range_C), ShadowToast.getTextOfLatestToast());
            // Each rejection shows one toast, and the count keeps adding up across fields: 2 after
            // the CPU field, 4 after the battery field.
            assertEquals(2 * i + 2, ShadowToast.shownToastCount());
            assertEquals(45, prefs.getInt(keys[i], 0));
            // The label is updated at once from the stored value.
            assertEquals("45°C", text(settings, fields[i]));
        }
    }

    @Test
    public void floatingSwitchesAskForTheOverlayPermissionAndStoreTheirOptions() {
        View settings = openSettings(start());
        // Registered only after the settings screen opens, so events posted at startup are not
        // recorded.
        EventBus.getDefault().register(posted);
        // With the overlay permission granted, the desktop switch turns on at once with no dialog.
        ShadowSettings.setCanDrawOverlays(true);
        click(settings, R.id.switch_float_desktop);
        click(settings, R.id.desktop_radio_bat);
        click(settings, R.id.check_bg_desktop);
        assertTrue(DesktopFloatManager.isEnabled() && DesktopFloatManager.isTransparent());
        assertEquals("FLOATING_TYPE_BAT", DesktopFloatManager.getFloatingType(app));
        assertTrue(!checked(settings, R.id.desktop_radio_cpu) && checked(settings, R.id.desktop_radio_bat));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.float_desktop).getVisibility());

        // Without the permission the status switch stays off until the grant.
        ShadowSettings.setCanDrawOverlays(false);
        click(settings, R.id.switch_float_status);
        // Without the permission the click shows an explanation dialog and the switch stays
        // unchecked.
        assertFalse(checked(settings, R.id.switch_float_status));
        click(latestDialog(), R.id.alert_button_positive);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        // The positive button starts PermissionActivity and passes it the overlay-settings action
        // to request.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getStringExtra("permission_name"));
        ShadowSettings.setCanDrawOverlays(true);
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // The permission is granted, then the result of the settings screen that
        // PermissionActivity started is delivered back to it, which should turn the status switch
        // on.
        shadowOf(permission).receiveResult(shadowOf(permission).getNextStartedActivity(), 0, null);
        Screens.idle();
        assertTrue(checked(settings, R.id.switch_float_status) && FloatingManager.isFloatingEnabled());
        click(settings, R.id.status_radio_ram);
        click(settings, R.id.check_bg_status);
        assertEquals("FLOATING_TYPE_RAM", FloatingManager.getFloatingType(app));
        assertTrue(FloatingManager.isFloatingTransparent());

        // Pins the exact order of posted types, including a second FLOAT_DESKTOP_SWITCH between
        // the permission request and the status switch.
        assertEquals(Arrays.asList(Type.FLOAT_DESKTOP_SWITCH, Type.FLOAT_DESKTOP_STYLE, Type.FLOAT_DESKTOP_TRANS,
                Type.PERMISSION_REQUEST, Type.FLOAT_DESKTOP_SWITCH, Type.FLOAT_STATUS_SWITCH,
                Type.FLOAT_STATUS_STYLE, Type.FLOAT_STATUS_TRANS), posted.types);
    }

    @Test
    public void shopListsTheMakersAppsAndOpensTheirStorePages() {
        MainActivity activity = start();
        click(activity.findViewById(R.id.menu_container), R.id.menu_shop);
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The shop is added last, so it is taken from the end of the fragment list.
        Fragment shop = fragments.get(fragments.size() - 1);
        assertTrue(shop instanceof ShopFragment);
        RecyclerView list = Screens.layout((RecyclerView) shop.getView().findViewById(R.id.card_list));
        Resources res = app.getResources();
        String[] packages = res.getStringArray(R.array.shop_packages);
        // The list holds one big card ahead of one card for each entry in shop_packages.
        assertEquals(packages.length + 1, list.getAdapter().getItemCount());
        // The big card links to the store page of com.caldazo.marvel.
        click(Screens.card(list, ModelType.COMMON_SHOP_BIG), R.id.install);
        assertStorePage("details?id=com.caldazo.marvel");
        for (int i = 0; i < packages.length; i++) {
            // Package i is shown at adapter position i + 1, in array order, with its title,
            // subtitle and icon.
            View card = list.findViewHolderForAdapterPosition(i + 1).itemView;
            assertEquals(res.getStringArray(R.array.shop_titles)[i], text(card, R.id.title));
            assertEquals(res.getStringArray(R.array.shop_subtitles)[i], text(card, R.id.subtitle));
            assertTrue(((ImageView) card.findViewById(R.id.icon)).getDrawable() != null);
            click(card, R.id.install);
            assertStorePage("details?id=" + packages[i]);
        }
        activity.onBackPressed();
        Screens.idle();
        // Back removes the shop fragment from the activity.
        assertFalse(activity.getSupportFragmentManager().getFragments().contains(shop));
    }
}
