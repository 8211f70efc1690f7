/*
 * Tests for the RAM boost flow and the clean whitelist. A card on the main RAM page starts
 * ThemeActivity hosting BoostFragment, which lists running apps, kills them after about a second,
 * and then shows result cards. run fills the shadow package manager and the shadow process list
 * that the boost reads. list builds a ThemeActivity from an intent and lays out its card list.
 * texts flattens every card into one string. In the shadow ActivityManager, getBackgroundPackage
 * reports the last package passed to killBackgroundProcesses, which is how the tests see which app
 * was killed.
 */
package com.caldazo.avengers;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.caldazo.avengers.activity.MainActivity;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.adapter.CardAdapter;
import com.caldazo.avengers.fragment.BoostFragment;
import com.caldazo.avengers.model.MarvelModel.ModelType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RamBoostTest {

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    @After
    public void tearDown() {
        Screens.finish();
    }

    // Installs and runs the packages; this app runs too.
    private void run(String... packages) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // This app's own process is listed with pid 100; the expected card texts never include it,
        // so the boost leaves its own package out.
        processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 100, null));
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // The label is the name after the 12-character "com.example." prefix, so
            // "com.example.game" shows as "game".
            info.applicationInfo.nonLocalizedLabel = name.substring(12);
            shadowOf(app.getPackageManager()).installPackage(info);
            // Pids continue from 100: the first package gets 101 + 1 = 102 and the second gets
            // 103.
            processes.add(new ActivityManager.RunningAppProcessInfo(name, 101 + processes.size(), null));
        }
        shadowOf(am).setProcesses(processes);
    }

    private static RecyclerView list(Intent intent) {
        // setup drives the activity to resumed, idle runs its posted work, and layout binds every
        // card, so each adapter position has a view holder.
        ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        Screens.idle();
        return Screens.layout((RecyclerView) screen.findViewById(R.id.card_list));
    }

    private static Intent boostIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class)
                .putExtra("fragment_name", BoostFragment.class.getName());
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // This assumes every position is bound; layout's 40000-pixel height ensures that for these
        // short lists.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(Screens.text(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return texts;
    }

    @Test
    public void boostKillsTheRunningAppsAndTheCardCompletes() throws Exception {
        run("com.example.game", "com.example.chat");
        // Usage access is denied, which later makes the result card ask for it with a Grant
        // button.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity activity = Screens.start();
        View card = Screens.card(Screens.page(activity, 1), ModelType.RAM_BOOST_ACTION);
        card.findViewById(R.id.action_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostFragment.class.getName(), intent.getStringExtra("fragment_name"));

        // the system reports no RAM per process here, so every size is 0
        RecyclerView list = list(intent);
        // The first entry is the total-size header, followed by one row per app label.
        assertEquals(Arrays.asList("0 KB | ", "game | 0 KB | ", "chat | 0 KB | "), texts(list));
        // Moving the clock a second lets the boost kill the apps; chat, listed last, is the last
        // package killed.
        Screens.wait(1000);
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        // The adapter's contents were replaced by the result cards, so the list is laid out again
        // before its text is read.
        Screens.layout(list);
        assertEquals(Arrays.asList("Nothing to free right now, try again later | "
                + "Allow usage access so that more running apps can be found | Grant | "), texts(list));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.create).performClick();
        // The Grant button starts the usage-access settings screen through the application
        // context, which is why the app's queue is checked rather than the activity's.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Back on the main page the card reads Complete, and a second click only shows a toast and
        // starts nothing.
        assertEquals("Complete | Start | ", Screens.text(card));
        card.findViewById(R.id.action_button).performClick();
        assertEquals("Memory was just boosted, try again later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void boostWithNothingToKillOrNoProcessList() {
        shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        // An empty process list yields the not-supported card.
        assertEquals(ModelType.RAM_BOOST_NOT_SUPPORT, ((CardAdapter) list(boostIntent()).getAdapter()).getItem(0).type);
        // run() with no packages lists only this app, which yields a single "no need" card.
        run();
        RecyclerView list = list(boostIntent());
        assertEquals(ModelType.RAM_BOOST_NO_NEED, ((CardAdapter) list.getAdapter()).getItem(0).type);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void whitelistFromSettingsKeepsAnAppRunning() throws Exception {
        run("com.example.game", "com.example.chat");
        // Whitelists game before the settings screen opens, so its switch should start out
        // checked.
        app.getDataManager().put("KEY_CLEAN_WHITELIST", new HashSet<>(Arrays.asList("com.example.game")));
        MainActivity activity = Screens.start();
        activity.findViewById(R.id.menu_setting).performClick();
        Screens.idle();
        activity.findViewById(R.id.setting_whitelist).performClick();
        RecyclerView list = list(shadowOf(activity).getNextStartedActivity());
        // The rows are filled asynchronously, so this polls up to 100 times at 50 ms (about five
        // seconds) until the header and both apps are present.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        Screens.layout(list);
        CheckBox game = null;
        CheckBox chat = null;
        // Starts at 1 because position 0 is not an app row.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String name = Screens.text(row);
            if (name.startsWith("game")) {
                game = row.findViewById(R.id.app_switch);
            } else if (name.startsWith("chat")) {
                chat = row.findViewById(R.id.app_switch);
            }
        }
        assertTrue(game.isChecked());
        assertFalse(chat.isChecked());
        // Each click toggles one app: game leaves the whitelist and chat joins it, so the stored
        // set becomes {chat}.
        game.performClick();
        chat.performClick();
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat")),
                app.getDataManager().getStringSet("KEY_CLEAN_WHITELIST"));

        // With chat whitelisted, a new boost lists only game and kills it.
        assertEquals(Arrays.asList("0 KB | ", "game | 0 KB | "), texts(list(boostIntent())));
        Screens.wait(1000);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());

        // The close button in the whitelist screen's first row finishes that ThemeActivity.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.close).performClick();
        assertTrue(((ThemeActivity) list.getContext()).isFinishing());
    }
}
