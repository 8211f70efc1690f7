/*
 * Toggles the ranking header's empty tip: visible when model.data holds zero, hidden for any other
 * count, so a rebound header never keeps a stale tip.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.R;
import com.caldazo.avengers.model.MarvelModel;

/**
 * Header of the app temperature ranking; the ranked apps follow as their own rows. model.data is
 * the Integer count of ranked apps.
 */
public class CpuRankPresenter extends BasePresenter {

    @Override
    protected void bind(MarvelModel model) {
        if ((Integer) model.data == 0) {
            holder.find(R.id.empty_tip).visibility(View.VISIBLE);
        } else {
            holder.find(R.id.empty_tip).visibility(View.GONE);
        }
    }
}
