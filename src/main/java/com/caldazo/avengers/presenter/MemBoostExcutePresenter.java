/*
 * Shows a boost's size and progress, updated from EventBus messages. bind shows the starting size
 * with zero progress and registers this object; unbind unregisters it, so each bind needs a detach
 * before the next.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.R;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;

import de.greenrobot.event.EventBus;

/**
 * Header of the boost list: the RAM the listed apps hold (model.data, a Long), then the freed
 * size and completion as BoostFragment posts them.
 */
public class MemBoostExcutePresenter extends BasePresenter {

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bind(MarvelModel model) {
        holder.find(R.id.boost_size).text(FormatUtils.formatBytes((Long) model.data));
        holder.find(R.id.boost_progress).progress(0);
        EventBus.getDefault().register(this);
    }

    /**
     * Called on the main thread under EventBus's method-name convention. A scan fills the bar and
     * replaces the size, completion only retitles the card, and other types are ignored.
     */
    public void onEventMainThread(EventBusHelper.EventMessage msg) {
        if (msg.type == EventBusHelper.Type.BOOST_SCAN) {
            holder.find(R.id.boost_progress).progress(100);
            holder.find(R.id.boost_size).text(FormatUtils.formatBytes((Long) msg.data));
        } else if (msg.type == EventBusHelper.Type.BOOST_COMPLETE) {
            holder.find(R.id.boost_title).textRes(R.string.complete);
        }
    }
}
