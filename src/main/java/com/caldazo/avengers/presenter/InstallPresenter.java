/*
 * Only attaches a click handler: tapping the install view opens the store page of one fixed
 * package, and the model passed to bind is never read.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.common.market.MarketUtils;
import com.caldazo.resource.values.ResId;

public class InstallPresenter extends BasePresenter {

    @Override
    protected void bind(MarvelModel model) {
        viewHolder.find(ResId.install).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.openAppPage(
                        v.getContext(),
                        "com.caldazo.marvel");
            }
        });
    }
}
