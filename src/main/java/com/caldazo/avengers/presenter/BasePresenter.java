/*
 * Template for card presenters. attach builds a fresh view finder for the given root, stores it
 * and the root under several aliases, then calls bind; detach calls unbind. Subclasses override
 * only bind and unbind.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.walkr.holder.TextViewHolder;

/**
 * Binds one model to the views under a card's root. The view fields are one finder and one root
 * under the names the presenters use.
 */
public class BasePresenter {
    protected TextViewHolder holder;
    protected TextViewHolder viewHolder;
    protected TextViewHolder viewFinder;
    protected View root;
    protected View rootView;
    protected View itemView;

    /**
     * Binds the model to the views under root. A presenter that registers listeners in bind is
     * detached before it binds again.
     */
    public void attach(View root, MarvelModel model) {
        // All six fields are set before bind runs, so bind may use any alias, and a second attach
        // replaces them all.
        holder = new TextViewHolder(root);
        viewHolder = holder;
        viewFinder = holder;
        this.root = root;
        rootView = root;
        itemView = root;
        bind(model);
    }

    public void detach() {
        unbind();
    }

    protected void bind(MarvelModel model) {
    }

    // Undoes whatever bind registered.
    protected void unbind() {
    }
}
