/*
 * Fills a store list row from the ShopFragment.AppItem held in model.data and makes its install
 * view open that app's store page.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.fragment.ShopFragment;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.common.market.MarketUtils;
import com.caldazo.resource.values.ResId;

public class ShopItemPresenter extends BasePresenter {

    @Override
    protected void bind(MarvelModel model) {
        // Declared final so the click listener can capture it; each bind creates a new listener
        // tied to the package of the row's current item.
        final ShopFragment.AppItem item = (ShopFragment.AppItem) model.data;
        viewHolder.find(ResId.title).setContentText(item.title);
        viewHolder.find(ResId.subtitle).setContentText((item.subtitle));
        viewHolder.find(ResId.icon).setImage(item.icon);
        viewHolder.find(ResId.install).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.openAppPage(v.getContext(), item.packageName);
            }
        });
    }
}
