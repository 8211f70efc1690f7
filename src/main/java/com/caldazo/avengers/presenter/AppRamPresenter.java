/*
 * Fills one row of per-app memory use: the model's data is cast to an app record, whose icon, name
 * and byte count are shown, the count formatted as a size.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.shared.res.Ids;

public class AppRamPresenter extends BasePresenter {

    @Override
    protected void bind(MarvelModel model) {
        MarvelModel.AppInfo app = (MarvelModel.AppInfo) model.data;
        holder.id(Ids.app_icon).image(app.icon);
        holder.id(Ids.app_name).text(app.name);
        holder.id(Ids.app_ram).text(FormatUtils.formatBytes(app.ram));
    }
}
