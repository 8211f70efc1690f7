/*
 * Holds one recycled card view and an ordered list of presenters. bind hands the item view and
 * model to each presenter in insertion order, and unbind detaches them all once. The bound flag
 * keeps detach from running on presenters that were never attached or are already detached.
 */
package com.caldazo.walkr.holder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A card's views and the presenters that bind them, in the order they were added.
 */
public class WalkrViewHolder extends RecyclerView.ViewHolder {
    private List<BasePresenter> presenters = new ArrayList<>();
    private boolean bound = false;

    public WalkrViewHolder(ViewGroup itemView) {
        super(itemView);
    }

    /**
     * Returns this for chaining. Adding the same presenter twice makes it attach and detach twice
     * per bind.
     */
    public WalkrViewHolder addPresenter(BasePresenter presenter) {
        presenters.add(presenter);
        return this;
    }

    public void bind(MarvelModel model) {
        // A holder bound again without being recycled first lets go of its old registrations.
        unbind();
        for (BasePresenter presenter : presenters) {
            presenter.attach(itemView, model);
        }
        bound = true;
    }

    public void unbind() {
        if (!bound) {
            return;
        }
        bound = false;
        for (BasePresenter presenter : presenters) {
            presenter.detach();
        }
    }
}
