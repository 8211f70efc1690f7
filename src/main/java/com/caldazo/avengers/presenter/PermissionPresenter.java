/*
 * Shows a card for one permission. Its open button launches PermissionActivity with that
 * permission's name, and the card removes itself when a matching permission-request event arrives
 * on the default EventBus.
 */
package com.caldazo.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.adapter.CardAdapter;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;
import com.caldazo.walkr.view.WalkrRecyclerView;

import de.greenrobot.event.EventBus;

public class PermissionPresenter extends BasePresenter {

    /**
     * Set from model.extra in bind and read by both the open button and the event handler.
     */
    private String permissionName;

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bind(MarvelModel model) {
        permissionName = (String) model.extra;
        holder.find(R.id.text_content).setText(model.text);
        holder.find(R.id.open).setClickListener(openClickListener);
        // Registers on every bind, so unbind() has to run before a rebind; the default bus
        // rejects a subscriber registered twice.
        EventBus.getDefault().register(this);
    }

    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = holder.getContext();
            Intent intent = new Intent(context, PermissionActivity.class);
            intent.putExtra("permission_name", permissionName);
            context.startActivity(intent);
        }
    };

    /**
     * EventBus calls methods with this name on the main thread, so the view can be changed here;
     * other event types and other names are ignored.
     */
    public void onEventMainThread(EventBusHelper.EventMessage message) {
        if (message.type == EventBusHelper.Type.PERMISSION_REQUEST) {
            if (((String) message.data).equals(permissionName)) {
                removeItem();
            }
        }
    }

    // Removes this card from the list that holds it
    private void removeItem() {
        // Does nothing unless the card's direct parent is a WalkrRecyclerView; the adapter is cast
        // to CardAdapter and drops the card at its current adapter position.
        if (itemView.getParent() instanceof WalkrRecyclerView) {
            WalkrRecyclerView rv = (WalkrRecyclerView) itemView.getParent();
            CardAdapter adapter = (CardAdapter) rv.getAdapter();
            adapter.remove(rv.getChildAdapterPosition(itemView));
        }
    }

}
