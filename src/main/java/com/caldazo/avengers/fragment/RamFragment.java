/*
 * Builds the RAM page's card list once per view from a single MemoryInfo snapshot, the last day's
 * RAM rows and a size walk of a media folder. Every memory card shares the same snapshot, so the
 * figures on the cards agree with each other. The action cards carry only their type, and the
 * clean rows carry only a clean code in data.
 */
package com.caldazo.avengers.fragment;

import android.content.Context;
import android.os.Environment;

import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.model.MarvelModel.ModelType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The RAM page: memory use and boost, the last day's history, then storage and the cleaner.
 */
public class RamFragment extends SwipeFragment {

    @Override
    protected void loadData() {
        Context context = getContext();
        // Filled once with both the RAM and the storage figures; the summary, availability, usage
        // and storage cards all point at this object.
        MarvelModel.MemoryInfo memory = new MarvelModel.MemoryInfo();
        memory.total = MemoryManager.getTotalMemory();
        memory.available = MemoryManager.readAvailMemory(context);
        memory.totalRom = MemoryManager.getTotalStorage();
        memory.availRom = MemoryManager.getAvailableStorage();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        List<MarvelModel.RamRecord> ramHistory = databaseHelper.getRamHistory();
        // Closed before any model is built, since the history is already copied into a list.
        databaseHelper.close();

        List<MarvelModel> models = new ArrayList<>();
        models.add(newModel(ModelType.RAM_SUMMARY, memory));
        models.add(newModel(ModelType.RAM_AVAILS, memory));
        models.add(new MarvelModel(ModelType.RAM_BOOST_ACTION));
        MarvelModel usage = newModel(ModelType.ANALYSIS_RAM_USAGE, memory);
        usage.ramHistory = ramHistory;
        models.add(usage);
        models.add(newModel(ModelType.ROM_SUMMARY, memory));
        models.add(new MarvelModel(ModelType.ROM_CLEAN_ACTION));
        // app caches, system cache, ad folders, leftovers, APK files
        for (int cleanType : new int[] {1, 2, 3, 5, 6}) {
            // Each code is boxed into data, and the rows appear in the order of the array above.
            MarvelModel item = new MarvelModel(ModelType.ROM_CLEAN_ITEM);
            item.data = cleanType;
            models.add(item);
        }
        MarvelModel whatsApp = new MarvelModel(ModelType.COMMON_WHATS_APP);
        // Walked synchronously inside loadData, so its cost grows with the number of files under
        // the folder; a folder that does not exist gives 0.
        whatsApp.data = getFolderSize(new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media"));
        models.add(whatsApp);
        adapter.setData(models);
    }

    private MarvelModel newModel(ModelType type, MarvelModel.MemoryInfo memory) {
        MarvelModel model = new MarvelModel(type);
        model.memory = memory;
        return model;
    }

    // Bytes under a file or folder; 0 when it does not exist.
    private static long getFolderSize(File file) {
        // A plain file adds its length, and anything else is treated as a folder.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a path that is missing or cannot be listed, so such paths add
        // 0 instead of throwing. The recursion depth follows the nesting depth of the folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
