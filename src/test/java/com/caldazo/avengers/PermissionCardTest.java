/*
 * Robolectric tests that open a permission card from the main screen and follow it through
 * PermissionActivity to the system settings screen. They then check how the card list changes once
 * the matching app-op is granted. setMode sets the shadow app-op mode. comeBack replays the round
 * trip to the settings screen. firstCard reads the top card after the list is laid out again.
 * tearDown destroys every screen Screens started, so none reacts during a later test.
 */
package com.caldazo.avengers;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldazo.avengers.activity.MainActivity;
import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.adapter.CardAdapter;
import com.caldazo.avengers.helper.SettingsHelper;
import com.caldazo.avengers.model.MarvelModel.ModelType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionCardTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Screens.finish();
    }

    /**
     * Sets the mode for this app's own uid and package in the shadow AppOpsManager: MODE_IGNORED
     * makes the app's permission check fail, and MODE_ALLOWED makes it pass.
     */
    private void setMode(String op, int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(op, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Reads the type of the card at adapter position 0; callers lay the list out again first
     * whenever its contents may have changed.
     */
    private static ModelType firstCard(RecyclerView list) {
        return ((CardAdapter) list.getAdapter()).getItem(0).type;
    }

    // Runs PermissionActivity for the request; returns the system screen it opened.
    private Intent comeBack(Intent request) {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // The settings screen is started for a result, so it is taken from the started-for-result
        // queue rather than the plain started-activity queue.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Returns result code 0 with no data; idle then runs the work this posts, so the main
        // screen's list can be read again.
        shadowOf(activity).receiveResult(screen, 0, null);
        Screens.idle();
        assertTrue(activity.isFinishing());
        return screen;
    }

    @Test
    public void usageAccessCardLeadsTheCpuPageUntilGranted() {
        // Denying the usage-stats op makes the CPU page (page 0) show the permission card.
        setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        MainActivity main = Screens.start();
        RecyclerView list = Screens.page(main, 0);
        View card = Screens.card(list, ModelType.COMMON_PERMISSION);
        assertTrue(Screens.text(card).startsWith(app.getString(R.string.permission_usage_access)));
        card.findViewById(R.id.open).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.getStringExtra("permission_name"));

        // On the first return the op is still ignored, so the permission card keeps the top spot.
        Intent screen = comeBack(request);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, screen.getAction());
        assertNull(screen.getData());
        assertEquals(ModelType.COMMON_PERMISSION, firstCard(Screens.layout(list)));

        // Once the op is allowed, another return puts the CPU summary first, so the card leaves
        // only after the grant.
        setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        comeBack(request);
        assertEquals(ModelType.CPU_SUMMARY, firstCard(Screens.layout(list)));
    }

    @Test
    public void saverSwitchAsksForWriteSettingsAndTurnsOnWhenGranted() {
        setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_IGNORED);
        MainActivity main = Screens.start();
        // Page 2 is the battery page; with write-settings denied, its first card is the permission
        // card.
        RecyclerView list = Screens.page(main, 2);
        assertEquals(ModelType.COMMON_PERMISSION, firstCard(list));
        Screens.card(list, ModelType.BAT_SAVE_SUMMARY).findViewById(R.id.switch_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alert_button_positive).performClick();
        // Confirming the dialog sends the user to the permission request, and the saver stays off
        // until the permission is granted.
        assertFalse(SettingsHelper.isSaverOn());
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getStringExtra("permission_name"));

        setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED);
        Intent screen = comeBack(request);
        // Unlike the usage-access screen, which carries no data, the write-settings screen is
        // opened for this package with a "package:" URI.
        assertEquals(Uri.parse("package:" + app.getPackageName()), screen.getData());
        assertTrue(SettingsHelper.isSaverOn());
        // After the grant the saver turns on, and the battery summary takes over the top of the
        // page from the permission card.
        assertEquals(ModelType.BAT_SUMMARY, firstCard(Screens.layout(list)));
    }
}
