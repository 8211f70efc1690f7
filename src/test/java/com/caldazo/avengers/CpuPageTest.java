/*
 * Drives the CPU page of the main screen under Robolectric against a fake sysfs/procfs tree, and
 * checks its cards against values worked out from that tree. setUp points the "cpu.root" system
 * property at a temporary folder and writes a SoC name, one thermal reading and three cores'
 * frequency files. Tests then rewrite single files and wait so the live cards re-read them. The
 * history and ranking cards read rows that insert() puts into the app's database, so those tests
 * build their data before the page is opened. tearDown puts back the property and default time
 * zone that setUp and the history test change.
 */
package com.caldazo.avengers;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.caldazo.avengers.adapter.CardAdapter;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel.ModelType;
import com.caldazo.avengers.view.MathCircleView;
import com.caldazo.avengers.view.MathCurveView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CpuPageTest {

    /**
     * Path under the fake root; the value is in millidegrees, so 45000 shows as 45°C.
     */
    private static final String THERMAL = "sys/class/thermal/thermal_zone0/temp";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String root;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // The old value is kept so tearDown can restore it for other test classes in the same JVM.
        root = System.getProperty("cpu.root");
        System.setProperty("cpu.root", folder.getRoot().getPath());
        write("proc/cpuinfo", "Hardware\t: Test SoC\n");
        write(THERMAL, "45000");
        // three cores at 50%, 33% and 100% of their max
        int[][] cores = {{1200000, 2400000}, {600000, 1800000}, {1800000, 1800000}};
        for (int i = 0; i < cores.length; i++) {
            freq(i, "scaling_cur_freq", cores[i][0]);
            freq(i, "cpuinfo_max_freq", cores[i][1]);
            freq(i, "cpuinfo_min_freq", 300000);
        }
    }

    @After
    public void tearDown() {
        // Done before the property is restored, so no screen is still reading the temporary
        // folder.
        Screens.finish();
        System.setProperty("cpu.root", root);
        // Undoes the GMT+8 zone set by historyCardsShowTheStoredRowsFromTenOn.
        TimeZone.setDefault(zone);
    }

    private void write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        // Creates the whole sysfs-like directory chain, which the temporary folder does not have
        // yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private void freq(int core, String name, int khz) throws Exception {
        write("sys/devices/system/cpu/cpu" + core + "/cpufreq/" + name, String.valueOf(khz));
    }

    /**
     * Opens a fresh main screen, takes page 0 (the CPU page) and finds the card of the given type
     * on it.
     */
    private static View card(ModelType type) {
        return Screens.card(Screens.page(Screens.start(), 0), type);
    }

    private static void assertShows(View card, String... texts) {
        for (String text : texts) {
            // Each text is matched as a substring of the card's joined text, and the full text is
            // the failure message.
            assertTrue(Screens.text(card), Screens.text(card).contains(text));
        }
    }

    @Test
    public void usageCardAveragesTheCoresAndFollowsTheFiles() throws Exception {
        View card = card(ModelType.CPU_SUMMARY);
        // The usage is the truncated mean of the core percentages: (50 + 33 + 100) / 3 = 61.
        assertEquals("CPU usage | 61 | % | 45°C | ", Screens.text(card));
        // The pie takes degrees out of 360 in integer math: 61 * 360 / 100 = 219.
        assertEquals(61 * 360 / 100, ((MathCircleView) card.findViewById(R.id.pie_content)).getProgress());
        freq(0, "scaling_cur_freq", 2400000);
        write(THERMAL, "50000");
        // Core 0 is now at 100%, so the mean becomes (100 + 33 + 100) / 3 = 77, and the
        // temperature becomes 50°C.
        Screens.wait(2000);
        assertEquals("CPU usage | 77 | % | 50°C | ", Screens.text(card));
        assertEquals(77 * 360 / 100, ((MathCircleView) card.findViewById(R.id.pie_content)).getProgress());
        assertEquals(77, ((MathCurveView) card.findViewById(R.id.curve_content)).getCurrentValue());
    }

    @Test
    public void temperatureCardFollowsTheThermalZone() throws Exception {
        View card = card(ModelType.CPU_TEMPS);
        assertShows(card, "Current: 45°C | Max: 45°C | Min: 45°C");
        write(THERMAL, "50000");
        Screens.wait(2000);
        // Min keeps the earlier 45°C while Current and Max move to 50, so the card keeps its
        // extremes across readings.
        assertShows(card, "Current: 50°C | Max: 50°C | Min: 45°C");
        assertEquals(50, ((MathCurveView) card.findViewById(R.id.curve_content)).getCurrentValue());
    }

    @Test
    public void missingThermalReadingShowsNoTemperature() throws Exception {
        // Only the thermal file is removed; the frequency files stay, so only the temperature
        // parts should blank out.
        new File(folder.getRoot(), THERMAL).delete();
        RecyclerView list = Screens.page(Screens.start(), 0);
        Screens.wait(2000);
        assertFalse(Screens.text(Screens.card(list, ModelType.CPU_SUMMARY)).contains("°"));
        assertShows(Screens.card(list, ModelType.CPU_TEMPS), "Current: - | Max: - | Min: -");
    }

    @Test
    public void coreFrequencyCurveFollowsCoreZero() throws Exception {
        View card = card(ModelType.CPU_FREQS_SINGLE);
        // 1200000 kHz shows as 1200 mhz. Max is the highest current value seen so far, not
        // cpuinfo_max_freq (2400000).
        assertShows(card, "Test SoC | Current: 1200 mhz | Max: 1200 mhz | Min: 0 mhz");
        freq(0, "scaling_cur_freq", 2400000);
        Screens.wait(2000);
        assertShows(card, "Current: 2400 mhz");
        // The curve is fed the raw kHz value, not the mhz shown in the text.
        assertEquals(2400000, ((MathCurveView) card.findViewById(R.id.curve_content)).getCurrentValue());
    }

    @Test
    public void perCoreRowsShowTwoCoresEachAndFollow() throws Exception {
        View card = card(ModelType.CPU_FREQS_MULTI);
        // Each core shows its percent of its own max, then its current and max in mhz.
        assertShows(card, "50% | 1200 mhz | 2400 mhz | 33% | 600 mhz | 1800 mhz | 100% | 1800 mhz | 1800 mhz | ");
        ViewGroup rows = card.findViewById(R.id.freq_container);
        assertEquals(2, rows.getChildCount());
        // Three cores fill two rows with two slots each, so the fourth slot (second row, right) is
        // hidden.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.curve_right).getVisibility());
        freq(0, "scaling_cur_freq", 2400000);
        Screens.wait(2000);
        // Only core 0 changes to 2400/2400 = 100%; core 1 keeps its 33%.
        assertShows(card, "100% | 2400 mhz | 2400 mhz | 33% | ");
    }

    @Test
    public void deviceCardShowsTheFormattedItems() {
        // 2560 blocks of 4 KB
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2560, 0, 0);
        // 2560 blocks × 4096 bytes = 10485760 bytes, shown as 10 MB. Cores are grouped by max
        // frequency: core 0 at 2400 mhz, and cores 1 and 2 at 1800 mhz.
        assertShows(card(ModelType.CPU_DEVICE), "Device | Model | ",
                "Android | " + Build.VERSION.RELEASE + " " + FormatUtils.androidVersionName(Build.VERSION.SDK_INT),
                "Resolution | 320 x 470 pixels | Screen size | 3.6 inches | Density | X: 160 dpi  |  Y: 160 dpi",
                "Processor | Test SoC | Cores | ", "1 x 2400 mhz", "2 x 1800 mhz",
                "RAM | " + MemoryManager.getTotalMemory() / 1024 / 1024 + " MB | Storage | 10 MB");
    }

    // As MarvelService inserts a row: the time to the minute, the package when it is known.
    private static void insert(String table, long time, String column, String value, String packageName) {
        ContentValues values = new ContentValues();
        // Rounding makes the expected labels from clock() match the stored times.
        values.put("time", FormatUtils.roundTime(time));
        values.put(column, value);
        if (packageName != null) {
            values.put("package", packageName);
        }
        // A helper is opened and closed for each row, so no connection stays open while the screen
        // reads the table.
        try (DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication())) {
            helper.getWritableDatabase().insert(table, null, values);
        }
    }

    // Rows i = 0 (the oldest) to 11, 5 minutes apart.
    private static void history(int from, int to, long now) {
        for (int i = from; i < to; i++) {
            // Row i is (11 - i) × 5 minutes old, so row 11 is at now and row 0 is 55 minutes back.
            // Temperatures run from 40 to 51.
            insert("cpu_temp", now - (11 - i) * 300000L, "temp", String.valueOf(40 + i), null);
            // The table name is used as the app spells it. The value lists cores 0 to 2 with a
            // trailing comma; core 0 switches between 1000000 and 2001000 kHz.
            insert("cpu_ferq", now - (11 - i) * 300000L, "freq", (i % 2 == 0 ? 1000000 : 2001000) + ",600000,1800000,", null);
        }
    }

    private static String clock(long time) {
        time = FormatUtils.roundTime(time);
        // The format uses the default zone, which is set before this is called, so the label
        // matches what the card shows.
        return new SimpleDateFormat("HH:mm").format(new Date(time)) + " " + FormatUtils.formatDayLabel(time);
    }

    @Test
    public void historyCardsShowTheStoredRowsFromTenOn() {
        // The times show in the local zone, here UTC+8.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        long now = System.currentTimeMillis();
        // Rows 0 to 8 are only nine rows, and the cards should still show dashes and the
        // not-enough-data note.
        history(0, 9, now);
        RecyclerView list = Screens.page(Screens.start(), 0);
        ModelType[] types = {ModelType.ANALYSIS_CPU_TEMP, ModelType.ANALYSIS_CPU_FREQ_SINGLE,
                ModelType.ANALYSIS_CPU_FREQ_MULTI};
        for (ModelType type : types) {
            assertShows(Screens.card(list, type), "Avg: -", "Max: -", "Min: -", "Not enough data yet");
        }
        history(9, 12, now);
        // The screen is started again so the cards reload with twelve rows.
        list = Screens.page(Screens.start(), 0);
        String times = clock(now - 11 * 300000L) + " | " + clock(now);
        // Avg is (40 + 51) / 2 = 45.5, cut to 45. The axis runs from the oldest row's time to the
        // newest.
        assertShows(Screens.card(list, ModelType.ANALYSIS_CPU_TEMP), "Avg: 45°C | Max: 51°C | Min: 40°C | ", times);
        // Core 0 only: six rows at 1000000 and six at 2001000 give an average of 1500500 kHz,
        // shown as 1500 mhz.
        assertShows(Screens.card(list, ModelType.ANALYSIS_CPU_FREQ_SINGLE),
                "Avg: 1500 mhz | Max: 2001 mhz | Min: 1000 mhz | 2400 mhz | 0 mhz | " + times);
        // the main curve averages the cores; each core's row shows its average percent, min and max
        assertShows(Screens.card(list, ModelType.ANALYSIS_CPU_FREQ_MULTI),
                "Avg: 1300 mhz | Max: 1467 mhz | Min: 1133 mhz | ", times,
                "62% | 1000 mhz | 2001 mhz | 25% | 600 mhz | 600 mhz | 75% | 1800 mhz | 1800 mhz | ");
        for (ModelType type : types) {
            assertFalse(Screens.text(Screens.card(list, type)).contains("Not enough data yet"));
        }
    }

    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package with the shadow PackageManager so its label and icon can be looked
        // up; packages left out are not installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void rankListsInstalledAppsByTheirAverageTemperature() {
        // com.hot averages (60 + 62) / 2 = 61. com.gone is never installed, and the last row has
        // no package; neither should appear in the list.
        String[][] rows = {{"com.warm", "45"}, {"com.hot", "60"}, {"com.hot", "62"}, {"com.gone", "70"}, {null, "90"}};
        for (String[] row : rows) {
            insert("cpu_temp", System.currentTimeMillis(), "temp", row[1], row[0]);
        }
        install("com.warm", "Warm");
        install("com.hot", "Hot");
        RecyclerView list = Screens.page(Screens.start(), 0);
        CardAdapter adapter = (CardAdapter) list.getAdapter();
        // The rank header and its two app rows are the last three items, so the header is at count
        // - 3.
        int rank = adapter.getItemCount() - 3;
        assertEquals(ModelType.ANALYSIS_RANK, adapter.getItem(rank).type);
        assertEquals("Hottest apps | ", Screens.text(list.findViewHolderForAdapterPosition(rank).itemView));
        View hot = list.findViewHolderForAdapterPosition(rank + 1).itemView;
        // Apps are listed hottest first, and the progress bar holds the average in °C.
        assertEquals("Hot | 61°C | ", Screens.text(hot));
        assertEquals(61, ((ProgressBar) hot.findViewById(R.id.cpu_temp_progress)).getProgress());
        assertNotNull(((ImageView) hot.findViewById(R.id.app_icon)).getDrawable());
        assertEquals("Warm | 45°C | ", Screens.text(list.findViewHolderForAdapterPosition(rank + 2).itemView));
    }
}
