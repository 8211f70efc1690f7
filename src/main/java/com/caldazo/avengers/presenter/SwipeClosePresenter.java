/*
 * Wires the header's close button so a tap closes the WalkrSwipeLayout two parents above the
 * header container.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.resources.R;
import com.caldazo.walkr.view.WalkrSwipeLayout;

public class SwipeClosePresenter extends BasePresenter {

    @Override
    protected void bind(MarvelModel model) {
        // The layout is found by walking parents when tapped, so the header container must sit
        // exactly two levels below the swipe layout, or the cast fails.
        holder.find(R.id.close).click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WalkrSwipeLayout) holder.find(R.id.header_container).getView()
                        .getParent().getParent()).close();
            }
        });
    }
}
