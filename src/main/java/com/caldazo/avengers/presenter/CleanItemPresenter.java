/*
 * Binds one cleanup category row from the shared clean manager. It shows the category's size,
 * checked state and a title, description and icon picked by the category number, and writes
 * checkbox taps back to the manager. Tapping the row inserts or removes detail rows below it in
 * the parent recycler view, and model.extra records whether they are shown. A listener added in
 * bind and removed in unbind refreshes the size during a scan and collapses the row after a clean.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.CheckBox;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.cleaner.CleanManager;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.resources.R;
import com.caldazo.walkr.view.WalkrRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class CleanItemPresenter extends BasePresenter {

    /**
     * The bound row; its extra field is the expanded flag that the click handler, the arrow logic
     * and the listener all read and flip.
     */
    private MarvelModel model;
    /**
     * Category number taken from model.data. It picks the labels, decides whether the row can
     * expand, and filters scan progress events.
     */
    private int cleanType;

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getCleanManager().removeListener(cleanListener);
    }

    @Override
    protected void bind(final MarvelModel model) {
        // Later code unboxes extra as a boolean, so a new model must get false here; this also
        // makes every row start collapsed.
        if (model.extra == null) {
            model.extra = false;
        }
        this.model = model;
        // model.data must hold an Integer, or this cast throws.
        cleanType = (int) model.data;
        CleanManager mCleanManager = BaseApplication.getInstance().getCleanManager();
        // This is paired with removeListener in unbind.
        mCleanManager.addListener(cleanListener);
        long size = mCleanManager.getSize(cleanType);
        holder.id(R.id.item_size).text(FormatUtils.formatBytes(size));
        // Numbers 1, 2, 3, 5 and 6 each set a label set; any other number leaves the title,
        // description and icon untouched.
        switch (cleanType) {
            case 6:
                holder.id(R.id.item_title).textRes(R.string.rom_clean_apk_title);
                holder.id(R.id.item_desc).textRes(R.string.rom_clean_apk_desc);
                holder.id(R.id.item_icon).imageRes(R.drawable.clean_item_apk);
                break;
            case 5:
                holder.id(R.id.item_title).textRes(R.string.rom_clean_unstall_title);
                holder.id(R.id.item_desc).textRes(R.string.rom_clean_unstall_desc);
                holder.id(R.id.item_icon).imageRes(R.drawable.clean_item_unstall);
                break;
            case 1:
                holder.id(R.id.item_title).textRes(R.string.rom_clean_app_title);
                holder.id(R.id.item_desc).textRes(R.string.rom_clean_app_desc);
                holder.id(R.id.item_icon).imageRes(R.drawable.clean_item_app);
                break;
            case 2:
                holder.id(R.id.item_title).textRes(R.string.rom_clean_sys_title);
                holder.id(R.id.item_desc).textRes(R.string.rom_clean_sys_desc);
                holder.id(R.id.item_icon).imageRes(R.drawable.clean_item_sys);
                break;
            case 3:
                holder.id(R.id.item_title).textRes(R.string.rom_clean_ad_title);
                holder.id(R.id.item_desc).textRes(R.string.rom_clean_ad_desc);
                holder.id(R.id.item_icon).imageRes(R.drawable.clean_item_ad);
                break;
        }
        // The checked state is read from the manager, not from the reused view, so a recycled row
        // shows this category's state.
        holder.id(R.id.item_check).checked(mCleanManager.isChecked(cleanType));
        holder.id(R.id.item_check).click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when onClick runs, so isChecked() gives the new
                // state.
                BaseApplication.getInstance().getCleanManager().setChecked(((CheckBox) v).isChecked(), cleanType);
                // Posted after the manager is updated, so any subscriber that reads checked states
                // sees the new value.
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.CLEAN_ITEM_CHECK));
            }
        });
        itemView.setOnClickListener(expandClickListener);
        updateExpandButton();
    }

    /**
     * The arrow is visible only for an expandable category with a nonzero size while collapsed.
     * For example, type 1 with 0 bytes, or type 1 already expanded, hides it; INVISIBLE keeps its
     * layout space.
     */
    private void updateExpandButton() {
        // types 5 and 3 have no detail list to expand
        if (cleanType == 5 || cleanType == 3) {
            holder.find(R.id.item_expand).visibility(View.INVISIBLE);
        } else {
            holder.find(R.id.item_expand).visibility(BaseApplication.getInstance().getCleanManager().getSize(cleanType) > 0
                    && !(boolean) model.extra ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only categories 1, 2 and 6 expand; a tap on any other row does nothing.
            if (cleanType == 2 || cleanType == 1
                    || cleanType == 6) {
                // The cast requires the row's direct parent to be the WalkrRecyclerView.
                WalkrRecyclerView recyclerView = (WalkrRecyclerView) itemView.getParent();
                WalkrRecyclerView.Adapter adapter = (WalkrRecyclerView.Adapter) recyclerView.getAdapter();
                Map<String, CleanManager.CleanEntry> map = BaseApplication.getInstance().getCleanManager().getEntries(cleanType);
                if ((boolean) model.extra) {
                    // Removes the detail rows below this row; a clean or the scan may have changed
                    // the map since they were added.
                    int start = adapter.getItems().indexOf(model) + 1;
                    // Counts contiguous detail rows and stops at the first other row or at the end
                    // of the list. For example, with this row at index 3 and detail rows at 4 and
                    // 5, start is 4 and count ends at 2.
                    int count = 0;
                    while (start + count < adapter.getItemCount()
                            && adapter.getItem(start + count).type == MarvelModel.ModelType.ROM_CLEAN_DETAIL) {
                        count++;
                    }
                    adapter.removeItems(start, count);
                } else {
                    List<MarvelModel> list = new ArrayList<>();
                    for (CleanManager.CleanEntry cleanEntry : map.values()) {
                        // This local shadows the field only inside the loop; at the addItems call,
                        // model again means the bound row.
                        MarvelModel model = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_DETAIL);
                        model.data = cleanEntry;
                        // keep the detail list sorted by size, largest first
                        boolean isAdd = false;
                        for (int i = 0; i < list.size(); i++) {
                            if (((CleanManager.CleanEntry) model.data).size >
                                    ((CleanManager.CleanEntry) list.get(i).data).size) {
                                list.add(i, model);
                                isAdd = true;
                                break;
                            }
                        }
                        if (!isAdd) {
                            list.add(model);
                        }
                    }
                    // The detail rows go directly after the bound row's current index.
                    adapter.addItems(adapter.getItems().indexOf(model) + 1, list);
                }
                adapter.refresh();
                // Flipped only after the rows change, so updateExpandButton sees the new state.
                CleanItemPresenter.this.model.extra = !(boolean) CleanItemPresenter.this.model.extra;
                updateExpandButton();
            }
        }
    };

    private CleanManager.CleanListener cleanListener = new CleanManager.CleanListener() {

        @Override
        public void onScanProgress(int cleanType, int percent, long size) {
            // Progress for every category reaches every row; only the matching number updates its
            // size text.
            if (CleanItemPresenter.this.cleanType == cleanType) {
                holder.id(R.id.item_size).text(FormatUtils.formatBytes(size));
            }
        }

        @Override
        public void onScanned(long size) {
            // A finished scan can change the size from zero, so the arrow is recomputed; the size
            // argument is not used.
            updateExpandButton();
        }

        @Override
        public void onCleaned(long size) {
            // An open category collapses, so it lists no deleted file.
            if ((boolean) model.extra) {
                // Reusing the click handler runs its collapse branch, which also sets extra back
                // to false.
                expandClickListener.onClick(itemView);
            }
            updateExpandButton();
        }
    };
}
