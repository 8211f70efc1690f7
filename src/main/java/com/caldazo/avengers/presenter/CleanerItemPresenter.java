/*
 * Shows a byte count in the size label and makes the install view open the store page of one fixed
 * package.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.common.market.MarketUtils;
import com.caldazo.resource.values.ResId;

public class CleanerItemPresenter extends BasePresenter {

    @Override
    protected void bind(MarvelModel model) {
        // model.data must hold a boxed Long; the cast unboxes it, so any other type stored there
        // fails with a ClassCastException.
        long cacheSize = (long) model.data;
        viewHolder.find(ResId.item_size).setText(FormatUtils.formatBytes(cacheSize));
        viewHolder.find(ResId.install).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.openAppPage(v.getContext(), "com.caldazo.whatsapp.cleaner.lite");
            }
        });
    }
}
