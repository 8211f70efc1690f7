/*
 * Base for the card-list pages. Each time a view is created, it inflates the swipe layout,
 * attaches a new CardAdapter to the WalkrRecyclerView and calls the subclass's loadData, which
 * must fill adapter. When the view is destroyed, the adapter is detached so the cards let go of
 * what they registered.
 */
package com.caldazo.avengers.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.avengers.R;
import com.caldazo.avengers.adapter.CardAdapter;
import com.caldazo.walkr.view.WalkrRecyclerView;

/**
 * A card list inside a swipe layout. Subclasses fill the adapter in loadData, which runs once per
 * view.
 */
public abstract class SwipeFragment extends Fragment {

    /**
     * A new adapter is made for each view; subclasses fill it in loadData.
     */
    protected CardAdapter adapter;
    private WalkrRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe, container, false);
        recyclerView = (WalkrRecyclerView) view.findViewById(R.id.card_list);
        adapter = new CardAdapter();
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached so that loadData can call adapter.setData; it
        // finishes before the view is returned.
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Recycles every card, so each presenter unbinds what it registered.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    /**
     * Called from onCreateView, so getContext and getResources are available to the
     * implementations.
     */
    protected abstract void loadData();
}
