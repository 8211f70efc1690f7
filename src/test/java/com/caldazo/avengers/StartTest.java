/*
 * Robolectric check of a cold launch: Screens.start brings up MainActivity, then the test takes
 * the service intent the application queued and drives that service by hand. It waits so the
 * service's managers record CPU and memory samples and post a notification. It then walks the
 * first three pages, needing each adapter to hold more than five cards and every position to have
 * a bound view holder, and reads the CPU frequency card on page 0. tearDown calls Screens.finish
 * after each test so the next one starts from a fresh screen.
 */
package com.caldazo.avengers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.caldazo.avengers.activity.MainActivity;
import com.caldazo.avengers.model.MarvelModel.ModelType;
import com.caldazo.avengers.service.MarvelService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        Screens.finish();
    }

    @Test
    public void launcherStartsTheAppAndShowsThreePagesOfCards() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        MainActivity activity = Screens.start();

        // The application started the sampling service and its managers sample.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MarvelService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the service is created from the
        // captured intent and given one start command; the sample and notification checks below
        // depend on this call.
        Robolectric.buildService(MarvelService.class, service).create().startCommand(0, 1);
        Screens.wait(2000);
        assertFalse(app.getCoreManager().getCpuPercents().isEmpty());
        assertFalse(app.getMemoryManager().getHistory().isEmpty());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(100));

        // Every card of the three pages is bound.
        for (int page = 0; page < 3; page++) {
            RecyclerView list = Screens.page(activity, page);
            assertTrue(list.getAdapter().getItemCount() > 5);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // A null holder would mean the position was never laid out, so this proves every
                // card on the page was bound, not just counted.
                assertNotNull(list.findViewHolderForAdapterPosition(i));
            }
        }

        // The CPU page shows the frequencies of the stand-in folder's four cores.
        String cores = Screens.text(Screens.card(Screens.page(activity, 0), ModelType.CPU_FREQS_MULTI));
        for (String freq : new String[] {"1401 mhz", "998 mhz", "1804 mhz", "1209 mhz"}) {
            assertTrue(cores, cores.contains(freq));
        }
    }
}
