/*
 * Lays cards out in one vertical column and gives subclasses an adapter that keeps its own list of
 * models. Subclasses only create holders, and the adapter binds the model at each position. Every
 * change to the list goes through a method that edits the list and then sends the matching notify
 * call, so the positions RecyclerView sees stay in step with items.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.walkr.holder.WalkrViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of cards.
 */
public class WalkrRecyclerView extends RecyclerView {

    public WalkrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Holds the list's models and binds each to its holder's presenters. A recycled holder, and
     * every holder when the list lets go of its adapter, is unbound.
     */
    public abstract static class Adapter<T extends MarvelModel> extends RecyclerView.Adapter<WalkrViewHolder> {
        private List<T> items = new ArrayList<>();

        protected abstract WalkrViewHolder createHolder(ViewGroup parent, int viewType);

        @Override
        public WalkrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(WalkrViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public void onViewRecycled(WalkrViewHolder holder) {
            holder.unbind();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public T getItem(int position) {
            return items.get(position);
        }

        public List<T> getItems() {
            return items;
        }

        public void setData(List<T> data) {
            // Copies data, so later changes to the caller's list do not reach the adapter without
            // a notify.
            items = new ArrayList<>(data);
            notifyDataSetChanged();
        }

        public void addData(List<T> data) {
            addItems(items.size(), data);
        }

        public void addItems(int index, List<T> data) {
            items.addAll(index, data);
            // Notifies after the insert, at the same index and with data.size() rows; an empty
            // list inserts nothing and announces zero rows.
            notifyItemRangeInserted(index, data.size());
        }

        public void remove(int position) {
            removeItems(position, 1);
        }

        public void removeItems(int start, int count) {
            // Clearing the subList removes the range in place: with five items, start 1 and count
            // 2 drop positions 1 and 2 and leave three.
            items.subList(start, start + count).clear();
            notifyItemRangeRemoved(start, count);
        }

        public void refresh() {
            notifyDataSetChanged();
        }
    }
}
