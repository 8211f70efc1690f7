package com.caldazo.avengers.fragment;

import android.provider.Settings;

import com.caldazo.avengers.R;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.model.MarvelModel.ModelType;
import com.caldazo.avengers.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery page: live state and the last day's levels, the saver modes, then the history.
 */
public class BatteryFragment extends SwipeFragment {

    @Override
    protected void loadData() {
        MarvelModel.BatteryInfo batteryInfo = BatteryManager.getBatteryInfo();
        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
        List<MarvelModel.BatteryRecord> batteryRecords = databaseHelper.getBatteryRecords();
        databaseHelper.close();

        List<MarvelModel> models = new ArrayList<>();
        // The saver modes and the detail switches change system settings.
        if (!PermissionUtils.canWriteSettings(getContext())) {
            MarvelModel permission = new MarvelModel(ModelType.COMMON_PERMISSION);
            permission.extra = Settings.ACTION_MANAGE_WRITE_SETTINGS;
            permission.text = getText(R.string.permission_write_settings);
            models.add(permission);
        }
        for (ModelType type : new ModelType[] {ModelType.BAT_SUMMARY, ModelType.BAT_DETAIL, ModelType.BAT_LEVELS,
                ModelType.BAT_TEMPS, ModelType.BAT_SAVE_SUMMARY, ModelType.BAT_SAVE_MOST, ModelType.BAT_SAVE_CUSTOM,
                ModelType.BAT_SAVE_AUTO, ModelType.BAT_HISTORY_SUMMARY, ModelType.BAT_HISTORY_HIST,
                ModelType.BAT_HISTORY_DETAIL}) {
            MarvelModel model = new MarvelModel(type);
            model.batteryInfo = batteryInfo;
            model.batteryRecords = batteryRecords;
            models.add(model);
        }
        adapter.setData(models);
    }
}
