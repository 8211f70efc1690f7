/*
 * Shows one app's icon and label, looked up through the system PackageManager by the model's
 * package name, next to that app's temperature as text and as a progress bar value.
 */
package com.caldazo.avengers.presenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.resource.R;

public class AppInfoPresenter extends BasePresenter {

    @Override
    protected void bind(MarvelModel item) {
        // Every view update sits inside the try, so an unknown or uninstalled package leaves all
        // four views untouched and only prints the stack trace.
        try {
            PackageManager pm = BaseApplication.getInstance().getBaseContext().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(item.appInfo.packageName, PackageManager.GET_META_DATA);
            holder.findView(R.id.app_icon).image(applicationInfo.loadIcon(pm));
            holder.findView(R.id.app_name).text(applicationInfo.loadLabel(pm));
            holder.findView(R.id.cpu_temp).text(FormatUtils.formatTemperature(item.appInfo.temp));
            holder.findView(R.id.cpu_temp_progress).progress(item.appInfo.temp);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
