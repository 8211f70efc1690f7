/*
 * Tests for the cards on the RAM page (page 1). These cover the used-RAM pie, the RAM curve, the
 * history built from the memory table, the storage pie and the WhatsApp media card. setAvailable
 * feeds availMem through the shadow ActivityManager, so used RAM is total minus that value.
 * Screens.wait advances the clock so the sampling managers read the new value. ramCard starts a
 * fresh main screen on every call, so each read rebuilds the card from current data.
 */
package com.caldazo.avengers;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;

import com.caldazo.avengers.activity.MainActivity;
import com.caldazo.avengers.cleaner.CleanManager;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel.ModelType;
import com.caldazo.avengers.view.MathCurveView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RamPageTest {

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    // what /proc/meminfo reports; the available part comes from the activity manager
    private final long total = MemoryManager.getTotalMemory();

    @After
    public void tearDown() {
        Screens.finish();
    }

    /**
     * Used RAM is total minus avail; for example, avail = total / 2 gives 50% used.
     */
    private void setAvailable(long avail) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = avail;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private View ramCard(ModelType type) {
        return Screens.card(Screens.page(Screens.start(), 1), type);
    }

    private static int angle(View card) {
        // Reads the pie's private angle field by reflection; it is the used percentage times 3.6,
        // so 50% gives 180, 25% gives 90 and 75% gives 270.
        return ReflectionHelpers.getField(card.findViewById(R.id.pie_view), "angle");
    }

    @Test
    public void ramSummaryShowsUsedRamAndFollowsTheSamples() throws Exception {
        setAvailable(total / 2);
        View card = ramCard(ModelType.RAM_SUMMARY);
        assertEquals("50% | Used RAM | " + FormatUtils.formatBytes(total / 2) + " | Total RAM | "
                + FormatUtils.formatBytes(total) + " | ", Screens.text(card));
        assertEquals(180, angle(card));

        // Three quarters available means a quarter used, or 25%; the 2000 ms wait covers four 500
        // ms clock steps.
        setAvailable(total / 4 * 3);
        Screens.wait(2000);
        assertTrue(Screens.text(card).startsWith("25% | Used RAM | " + FormatUtils.formatBytes(total / 4) + " | "));
        assertEquals(90, angle(card));
    }

    @Test
    public void ramCurvePlotsTheUsedRamOfEachSample() throws Exception {
        setAvailable(total / 2);
        View card = ramCard(ModelType.RAM_AVAILS);
        MathCurveView curve = card.findViewById(R.id.curve_content);
        // The tolerance of total / 1000 absorbs rounding in the curve's stored value.
        assertEquals(total / 2, curve.getCurrentValue(), total / 1000.0);
        assertTrue(Screens.text(card).startsWith("RAM in use | Current: " + FormatUtils.formatBytes(total / 2)));

        setAvailable(total / 4 * 3);
        Screens.wait(2000);
        assertEquals(total / 4, curve.getCurrentValue(), total / 1000.0);
        assertTrue(Screens.text(card).contains(FormatUtils.formatBytes(total / 4)));
    }

    @Test
    public void ramHistoryNeedsTenStoredRows() {
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis();
        // used RAM 1..10 x 128 MB, one row a minute
        for (int i = 1; i <= 10; i++) {
            // Just before the tenth insert only nine rows exist, so the card still shows dashes
            // and "Not enough data yet".
            if (i == 10) {
                String tip = Screens.text(ramCard(ModelType.ANALYSIS_RAM_USAGE));
                assertTrue(tip, tip.contains("Avg: - | Max: - | Min: - |") && tip.contains("Not enough data yet"));
            }
            ContentValues row = new ContentValues();
            row.put("time", now - i * 60000L);
            // Used RAM in row i is i × 128 MB: the average over 1..10 is 5.5 × 128 = 704 MB, the
            // maximum is 1280 MB = 1.25 GB and the minimum is 128 MB.
            row.put("avail", total - i * 128L * 1024 * 1024);
            db.insert("memory", null, row);
        }
        helper.close();
        String history = Screens.text(ramCard(ModelType.ANALYSIS_RAM_USAGE));
        assertTrue(history, history.contains("Avg: 704.00 MB | Max: 1.25 GB | Min: 128.00 MB |"));
        assertFalse(history, history.contains("Not enough data yet"));
    }

    // a screen tall enough that the card stays bound while the clean runs
    @Config(qualifiers = "h3000dp")
    @Test
    public void storageCardShowsUsageAndRefreshesWhenACleanEnds() throws Exception {
        File data = Environment.getDataDirectory();
        // Registers 1000 blocks with 250 free and 250 available, or 75% used; with 4096-byte
        // blocks, the total is 4,096,000 bytes ≈ 3.91 MB and the used 750 blocks are ≈ 2.93 MB.
        ShadowStatFs.registerStats(data, 1000, 250, 250);
        View card = ramCard(ModelType.ROM_SUMMARY);
        assertEquals("75% | Used storage | 2.93 MB | Total storage | 3.91 MB | ", Screens.text(card));
        assertEquals(270, angle(card));

        // the scan ran at the start; a second one finds the file
        File junk = new File(Environment.getExternalStorageDirectory(), "junk.apk");
        FileOutputStream out = new FileOutputStream(junk);
        out.write(new byte[100]);
        out.close();
        CleanManager cleaner = app.getCleanManager();
        // Lets the first scan finish before init starts a new scan, which sees junk.apk.
        waitFor(cleaner, CleanManager.State.SCANNED);
        cleaner.init(app);
        waitFor(cleaner, CleanManager.State.SCANNED);
        // Doubles the free blocks before cleaning, so the refresh after CLEANED shows 50%, 1.95 MB
        // and an angle of 180.
        ShadowStatFs.registerStats(data, 1000, 500, 500);
        cleaner.startClean();
        waitFor(cleaner, CleanManager.State.CLEANED);
        assertFalse(junk.exists());
        assertEquals("50% | Used storage | 1.95 MB | Total storage | 3.91 MB | ", Screens.text(card));
        assertEquals(180, angle(card));
    }

    /**
     * Polls up to 100 × 50 ms, idling the main looper each time so posted callbacks advance the
     * state, then asserts that the state was reached.
     */
    private static void waitFor(CleanManager cleaner, CleanManager.State state) throws InterruptedException {
        for (int i = 0; i < 100 && cleaner.getState() != state; i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        assertEquals(state, cleaner.getState());
    }

    @Test
    public void whatsAppCardShowsTheMediaSizeAndOpensTheStore() throws Exception {
        File media = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/Images");
        media.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(media, "a.jpg"));
        // The 3072 bytes written here are what the card reports as "3.00 KB".
        out.write(new byte[3072]);
        out.close();
        View card = ramCard(ModelType.COMMON_WHATS_APP);
        assertTrue(Screens.text(card).contains("3.00 KB"));
        card.findViewById(R.id.install).performClick();
        assertEquals("market://details?id=com.caldazo.whatsapp.cleaner.lite",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
