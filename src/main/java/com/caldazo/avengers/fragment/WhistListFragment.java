/*
 * Lists every installed app as a whitelist row whose flag shows whether its package name is in the
 * stored "KEY_CLEAN_WHITELIST" set. loadData first shows a header at position 0 and a loading row
 * at position 1, then starts loadTask. The task builds the rows off the main thread in
 * doInBackground, and onPostExecute swaps the loading row for them. loadTask is a single AsyncTask
 * instance, and the platform lets such a task execute only once.
 */
package com.caldazo.avengers.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WhistListFragment extends SwipeFragment {
    /**
     * The anonymous task holds the enclosing fragment for as long as it runs, since it calls
     * getContext, isAdded and adapter.
     */
    @SuppressLint("StaticFieldLeak")
    private AsyncTask<Void, Void, List<MarvelModel>> loadTask = new AsyncTask<Void, Void, List<MarvelModel>>() {
        @Override
        protected List<MarvelModel> doInBackground(Void... voids) {
            return buildWhitelist(voids);
        }

        // Returns an empty list when getContext() is null or !isAdded(), so applyResult still removes
        // the loading row.
        protected List<MarvelModel> buildWhitelist(Void... voids) {
            List<MarvelModel> models = new ArrayList<>();
            Context context = getContext();
            if (context != null) {
                if (!isAdded()) {
                    return models;
                }

                Set<String> whitelist = BaseApplication.getInstance().getDataManager().getStringSet("KEY_CLEAN_WHITELIST");
                PackageManager packageManager = context.getPackageManager();
                List<PackageInfo> packageInfoList = AppUtils.getInstalledPackages(context, PackageManager.GET_ACTIVITIES);
                // Icon and label are loaded here, in the background, for each package. The rows
                // keep the order in which AppUtils returns the packages.
                for (PackageInfo packageInfo : packageInfoList) {
                    MarvelModel.AppInfo app = new MarvelModel.AppInfo();
                    app.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                    app.name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    app.packageName = packageInfo.packageName;
                    // Membership is by exact package name. The set is read once, before the loop.
                    app.whitelisted = whitelist.contains(packageInfo.packageName);

                    MarvelModel appModel = new MarvelModel(MarvelModel.ModelType.RAM_WHITELIST_ITEM);
                    appModel.data = app;
                    models.add(appModel);
                }
            }

            return models;
        }

        @Override
        protected void onPostExecute(List<MarvelModel> whitelist) {
            applyResult(whitelist);
        }

        // Index 1 is the loading row, because loadData put the header at 0. onPostExecute runs on
        // the main thread, so the adapter is changed there.
        protected void applyResult(List<MarvelModel> whitelist) {
            // Replace the loading row with the loaded apps.
            adapter.remove(1);
            adapter.addData(whitelist);
        }
    };

    @Override
    protected void loadData() {
        List<MarvelModel> models = new ArrayList<>();
        models.add(new MarvelModel(MarvelModel.ModelType.RAM_WHITELIST_HEADER));
        models.add(new MarvelModel(MarvelModel.ModelType.COMMON_LOADING));
        adapter.setData(models);
        AppUtils.executeTask(loadTask, new Void[0]);
    }
}
