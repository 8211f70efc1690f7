/*
 * Robolectric tests of the storage clean flow on the RAM page at index 1. setUpStorage installs a
 * fake package, registers cache sizes with the storage stats shadow and writes files of exact
 * lengths in the cache and external folders, so every size the UI prints traces back to those
 * bytes. Tests open the page through Screens.start or a bare RamFragment host, wait for the worker
 * threads named clean_scan and clean_delete, and read rows found by their ROM_CLEAN_ITEM type
 * number. Screens.finish resets the screens after every test.
 */
package com.caldazo.avengers;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.caldazo.avengers.activity.MainActivity;
import com.caldazo.avengers.adapter.CardAdapter;
import com.caldazo.avengers.cleaner.CleanManager;
import com.caldazo.avengers.fragment.RamFragment;
import com.caldazo.avengers.helper.CacheSizeLoader;
import com.caldazo.avengers.model.MarvelModel.ModelType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageCleanTest {

    /**
     * Type numbers of the ROM_CLEAN_ITEM rows, in the order that rows[i] in the first test and the
     * loops over all rows pair with them.
     */
    private static final int[] TYPES = {1, 2, 3, 5, 6};

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Screens.finish();
    }

    @Test
    public void startScansAndTheRamPageShowsEachType() throws Exception {
        setUpStorage();
        RecyclerView list = ramPage();
        View card = Screens.card(list, ModelType.ROM_CLEAN_ACTION);
        card.findViewById(R.id.action_button).performClick();
        assertNull(ShadowToast.getLatestToast());
        List<String> seen = new ArrayList<>();
        seen.add(Screens.text(card) + progress(card));
        // The main looper is pumped one task at a time, and the card is sampled after each task,
        // so the texts and progress values posted during the scan are caught and not only the
        // final one. The short sleep lets the scan post more work when the queue is empty.
        while (app.getCleanManager().getState() != CleanManager.State.SCANNED) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(2);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                seen.add(Screens.text(card) + progress(card));
            }
        }
        assertEquals("Cleanable | 0 | KB | Scanning | Start | 0", seen.get(0));
        assertTrue(seen.toString(), seen.contains("Cleanable | 8.50 | KB | Scanning: "
                + external("Android/data/com.gone.app") + " | Start | 60"));
        // 3.01 MB is the sum of all rows below: 3 << 20 + 1000 + 3700 + 4000 + 4000 = 3158428
        // bytes, about 3.012 MB.
        assertEquals("Cleanable | 3.01 | MB | Scan finished | Start | 100", seen.get(seen.size() - 1));
        // only the cache of the other app; this app's cache in 2; the APK in the ad folder in 3 only
        String[] rows = {"Details | 3.00 MB", "Details | 1000 B", "libraries | 3.61 KB", "installed | 3.91 KB", "Details | 3.91 KB"};
        // Each size traces to setUpStorage: 3 << 20 prints as 3.00 MB, own.tmp as 1000 B,
        // banner.png plus inside.apk is 3700 B or 3.61 KB, the never-installed app's folder is
        // 4000 B or 3.91 KB, and big.apk plus small.apk is also 4000 B. The 1 << 20 registered for
        // this app's own package does not appear in row 1.
        for (int i = 0; i < 5; i++) {
            assertTrue(Screens.text(row(list, TYPES[i])), Screens.text(row(list, TYPES[i])).endsWith(rows[i] + " | "));
        }
    }

    @Test
    public void rowsExpandTheirEntriesLargestFirst() throws Exception {
        setUpStorage();
        RecyclerView list = startScanned();
        int count = list.getAdapter().getItemCount();
        // Expanding a row inserts entry cards after it, so each click is followed by
        // Screens.layout to create holders for the new positions. The APK row's position is looked
        // up only after both rows are open, because opening a row shifts the positions of the rows
        // below it.
        row(list, 6).performClick();
        Screens.layout(list);
        row(list, 1).performClick();
        Screens.layout(list);
        int apks = index(list, 6);
        assertEquals("big.apk | 2.44 KB | ", Screens.text(view(list, apks + 1)));
        assertEquals("small.apk | 1.46 KB | ", Screens.text(view(list, apks + 2)));
        assertEquals("Cache App | 3.00 MB | ", Screens.text(view(list, index(list, 1) + 1)));
        // Entries start checked, and an APK entry shows an icon even though it is a loose file.
        assertTrue(check(view(list, apks + 1)).isChecked());
        assertNotNull(((ImageView) view(list, apks + 1).findViewById(R.id.icon)).getDrawable());
        assertFalse(Screens.text(row(list, 6)).contains("Details"));
        row(list, 6).performClick();
        Screens.layout(list);
        row(list, 1).performClick();
        Screens.layout(list);
        // Clicking both rows again collapses them, bringing the adapter back to its first count.
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void checkBoxesSelectTypesAndEntries() throws Exception {
        setUpStorage();
        RecyclerView list = startScanned();
        CleanManager manager = app.getCleanManager();
        long total = manager.getTotalSize();
        row(list, 6).performClick();
        Screens.layout(list);
        // Unchecking the type row also unchecks both of its entries, so the selected size drops by
        // 2500 + 1500 = 4000 bytes. Checking small.apk alone then adds 1500 back, giving total
        // minus 2500.
        check(row(list, 6)).performClick();
        int apks = index(list, 6);
        assertFalse(check(view(list, apks + 1)).isChecked());
        assertFalse(check(view(list, apks + 2)).isChecked());
        assertEquals(total - 4000, manager.getSelectedSize());
        check(view(list, apks + 2)).performClick();
        assertFalse(check(view(list, apks + 1)).isChecked());
        assertEquals(total - 2500, manager.getSelectedSize());
        // Each type row is checked first if needed and then clicked once more, which leaves every
        // row unchecked whatever its state was. Start must then show the no-selection toast.
        for (int type : TYPES) {
            if (!check(row(list, type)).isChecked()) {
                check(row(list, type)).performClick();
            }
            check(row(list, type)).performClick();
        }
        Screens.card(list, ModelType.ROM_CLEAN_ACTION).findViewById(R.id.action_button).performClick();
        assertEquals(app.getString(R.string.rom_clean_state_no_select), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanDeletesExactlyTheCheckedFiles() throws Exception {
        setUpStorage();
        RecyclerView list = ramPage();
        join("clean_scan");
        int count = list.getAdapter().getItemCount();
        // Unchecking row 3 keeps banner.png and inside.apk, and unchecking the second APK entry
        // keeps small.apk. So 3700 + 1500 = 5200 bytes, 5.08 KB, stay cleanable, while 3 << 20 +
        // 1000 + 4000 + 2500 = 3153228 bytes, 3.01 MB, are reported cleaned.
        check(row(list, 3)).performClick();
        row(list, 6).performClick();
        Screens.layout(list);
        check(view(list, index(list, 6) + 2)).performClick();
        View card = Screens.card(list, ModelType.ROM_CLEAN_ACTION);
        card.findViewById(R.id.action_button).performClick();
        // The Cleaning status must show right after the click, before the clean_delete thread is
        // awaited.
        assertTrue(Screens.text(card).contains("| Cleaning |"));
        join("clean_delete");
        assertEquals("Cleanable | 5.08 | KB | Cleaned: 3.01 MB | Start | ", Screens.text(card));
        for (String gone : new String[] {"Android/data/com.gone.app", "Download/big.apk"}) {
            assertFalse(gone, external(gone).exists());
        }
        assertFalse(new File(app.getCacheDir(), "own.tmp").exists());
        for (String kept : new String[] {"ad/banner.png", "ad/inside.apk", "small.apk"}) {
            assertTrue(kept, external(kept).exists());
        }
        Screens.layout(list);
        // The list is laid out again so the row text shows the sizes after the clean before it is
        // read.
        assertEquals("System cache | Temporary files kept by the system | 0 KB | ", Screens.text(row(list, 2)));
        // the open APK row has closed
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void nothingFoundLeavesNothingToClean() throws Exception {
        // No setUpStorage call here, so the scan finds nothing and no row offers Details.
        RecyclerView list = startScanned();
        View card = Screens.card(list, ModelType.ROM_CLEAN_ACTION);
        assertEquals("Cleanable | 0 | KB | Scan finished | Start | ", Screens.text(card));
        for (int type : TYPES) {
            assertFalse(Screens.text(row(list, type)).contains("Details"));
        }
        card.findViewById(R.id.action_button).performClick();
        assertEquals(app.getString(R.string.rom_clean_state_no_need), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheSizesStartedAgainAfterACancelArriveOnce() {
        CacheSizeLoader loader = new CacheSizeLoader();
        List<String> packages = Arrays.asList(app.getPackageName(), "com.gone.one", "com.gone.two");
        final List<Map<String, Long>> loaded = new ArrayList<>();
        CacheSizeLoader.Callback callback = new CacheSizeLoader.Callback() {
            @Override
            public void onSizesLoaded(Map<String, Long> sizes) {
                loaded.add(new HashMap<>(sizes));
            }
        };
        // A cancel followed by a new start must drop the first request: exactly one callback
        // arrives, and it holds a size for all three names, including the two packages that were
        // never installed.
        loader.start(packages, callback);
        loader.cancel();
        loader.start(packages, callback);
        Screens.idle();
        assertEquals(1, loaded.size());
        assertEquals(packages.size(), loaded.get(0).size());
    }

    private static int progress(View card) {
        return ((ProgressBar) card.findViewById(R.id.info_progress)).getProgress();
    }

    /**
     * Launches the full activity, waits for the scan thread and returns the RAM page at index 1
     * with its results bound.
     */
    private static RecyclerView startScanned() throws Exception {
        MainActivity activity = Screens.start();
        join("clean_scan");
        return Screens.page(activity, 1);
    }

    // The RAM page in an activity without a window: bound before the scan starts, and nothing lays
    // it out again, so its cards change only through their listeners.
    private static RecyclerView ramPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().start().resume().get();
        RamFragment page = new RamFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return Screens.layout((RecyclerView) page.getView().findViewById(R.id.card_list));
    }

    /**
     * The first idle runs any queued main-thread task that may start the named thread.
     * Thread.getAllStackTraces lists the live threads, and every one with that name is joined. The
     * final idle delivers what those threads posted back to the main looper. If no such thread is
     * alive, only the idles run.
     */
    private static void join(String thread) throws Exception {
        Screens.idle();
        for (Thread running : Thread.getAllStackTraces().keySet()) {
            if (running.getName().equals(thread)) {
                running.join();
            }
        }
        Screens.idle();
    }

    /**
     * Only com.cache.app is installed, with a label so its entry reads Cache App. com.gone.app
     * gets only a data folder, which is why its 4000 bytes land in row 5, and inside.apk sits
     * under ad so it counts in row 3 only.
     */
    private void setUpStorage() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.cache.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Cache App";
        shadowOf(app.getPackageManager()).installPackage(info);
        stats("com.cache.app", 3 << 20);
        stats(app.getPackageName(), 1 << 20);
        write(new File(app.getCacheDir(), "own.tmp"), 1000);
        write(external("ad/banner.png"), 3000);
        write(external("ad/inside.apk"), 700);
        write(external("Android/data/com.gone.app/files/a.bin"), 4000);
        write(external("Download/big.apk"), 2500);
        write(external("small.apk"), 1500);
    }

    /**
     * Registers stats for one package on the default volume for the current user; only cacheBytes
     * differs between calls.
     */
    private void stats(String packageName, long cache) {
        StorageStats stats = new StorageStats();
        stats.codeBytes = 5 << 20;
        stats.dataBytes = 4 << 20;
        stats.cacheBytes = cache;
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }

    private static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * setLength makes a file of exactly size bytes without writing any content, and the parent
     * folders are created first so nested paths work.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(size);
        out.close();
    }

    /**
     * Scans adapter positions from 0 for the first ROM_CLEAN_ITEM card whose data equals type. It
     * expects such a card to exist, and the position it returns changes whenever a row above it is
     * expanded.
     */
    private static int index(RecyclerView list, int type) {
        CardAdapter adapter = (CardAdapter) list.getAdapter();
        int i = 0;
        while (adapter.getItem(i).type != ModelType.ROM_CLEAN_ITEM || !adapter.getItem(i).data.equals(type)) {
            i++;
        }
        return i;
    }

    /**
     * The position must already be laid out, since only bound positions have a holder; this is why
     * tests call Screens.layout after they change the list.
     */
    private static View view(RecyclerView list, int index) {
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    private static View row(RecyclerView list, int type) {
        return view(list, index(list, type));
    }

    private static CheckBox check(View row) {
        return (CheckBox) row.findViewById(R.id.item_check);
    }
}
