/*
 * Drives the memory-boost card. bind clears the done flag, wires the action button and subscribes
 * to the default event bus. The bus's main-thread callback shows the running scan size and then a
 * completed label. A tap opens the boost screen in a new activity until a completion event has
 * arrived; after that it only shows a toast. unbind must drop the subscription before the card is
 * bound again.
 */
package com.caldazo.avengers.presenter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.fragment.BoostFragment;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.shared.res.Drawables;
import com.caldazo.shared.res.Ids;
import com.caldazo.shared.res.Strings;

import de.greenrobot.event.EventBus;

public class BoostPresenter extends BasePresenter {
    /**
     * Set only by a completion event and cleared on each bind, so a rebound card allows a new
     * boost.
     */
    private boolean boostDone = false;

    private View.OnClickListener boostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (boostDone) {
                Toast.makeText(v.getContext(), Strings.ram_boost_later, Toast.LENGTH_SHORT).show();
            } else {
                FragmentActivity activity = BaseApplication.getInstance().getActivity();
                Intent intent = new Intent(activity, ThemeActivity.class);
                intent.putExtra("fragment_name", BoostFragment.class.getName());
                activity.startActivity(intent);
            }
        }
    };

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bind(MarvelModel model) {
        boostDone = false;
        holder.id(Ids.action_button).clicked(boostClickListener);

        holder.id(Ids.action_icon).imageRes(Drawables.mem_boost);
        // Each register here must be paired with the unregister in unbind before the next bind.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(EventBusHelper.EventMessage msg) {
        if (msg.type == EventBusHelper.Type.BOOST_SCAN) {
            // A scan event carries the running size as a boxed long, so any other payload type
            // would fail this cast.
            long size = (long) msg.data;
            holder.id(Ids.clean_size).text(FormatUtils.formatBytes(size));
        } else if(msg.type == EventBusHelper.Type.BOOST_COMPLETE) {
            boostDone = true;
            holder.id(Ids.clean_size).textRes(Strings.complete);
        }
    }
}
