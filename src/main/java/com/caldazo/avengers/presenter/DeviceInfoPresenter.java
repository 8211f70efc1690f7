/*
 * Fills a device card. The title is the model's data cast to a String, and each DeviceItem becomes
 * one inflated row with its key, its value and an icon tinted with one shared grey.
 */
package com.caldazo.avengers.presenter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.resource.R;
import com.caldazo.walkr.util.DimenUtils;
import com.caldazo.walkr.view.ThemeButton;

public class DeviceInfoPresenter extends BasePresenter {

    @Override
    protected void bind(MarvelModel item) {
        holder.find(R.id.device_title).text((String) item.data);

        ViewGroup deviceContainer = holder.find(R.id.device_container).getGroup();
        // Resolved once before the loop and reused for every row's icon.
        int color = ContextCompat.getColor(holder.getContext(), R.color.grey_40);
        // A recycled card drops the rows of its last bind.
        deviceContainer.removeAllViews();
        // An empty list leaves the container with no rows.
        for (MarvelModel.DeviceItem deviceItem : item.deviceItems) {
            View view = DimenUtils.inflate(deviceContainer, R.layout.card_cpu_device_item);
            ((TextView) view.findViewById(R.id.item_key)).setText(deviceItem.key);
            ((TextView) view.findViewById(R.id.item_value)).setText(deviceItem.value);
            ((ThemeButton) view.findViewById(R.id.device_icon)).setIcon(deviceItem.icon, color);
            deviceContainer.addView(view);
        }
    }
}
