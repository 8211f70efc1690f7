/*
 * Binds one app row of the clean whitelist, showing its icon, name and switch state. Each tap adds
 * or removes the app's package name in the stored set under "KEY_CLEAN_WHITELIST" and sets
 * appInfo.whitelisted to match, so a rebind shows the same state.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.CheckBox;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.data.PreferenceStore;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.resources.R;

import java.util.HashSet;
import java.util.Set;

public class CleanWhitelistPresenter extends BasePresenter {

    private MarvelModel.AppInfo appInfo;

    @Override
    protected void bind(MarvelModel model) {
        appInfo = (MarvelModel.AppInfo) model.data;
        holder.find(R.id.app_icon).image(appInfo.icon);
        holder.find(R.id.app_name).text(appInfo.name);
        holder.find(R.id.app_switch).checked(appInfo.whitelisted);
        holder.find(R.id.app_switch).click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                PreferenceStore dataManager = BaseApplication.getInstance().getDataManager();
                Set<String> whitelist = dataManager.getStringSet("KEY_CLEAN_WHITELIST");
                // The change is made on a new HashSet that is written back whole. Adding a name
                // already present, or removing one that is absent, leaves the stored contents as
                // they were.
                Set<String> copy = new HashSet<>(whitelist);
                if (checkBox.isChecked()) {
                    copy.add(appInfo.packageName);
                    appInfo.whitelisted = true;
                } else {
                    copy.remove(appInfo.packageName);
                    appInfo.whitelisted = false;
                }
                dataManager.put("KEY_CLEAN_WHITELIST", copy);
            }
        });
    }
}
