/*
 * Sets up the smart-clean card in two independent steps. The first chooses which views show by
 * whether usage access is granted. The second shows the model's cleanable size, or a clean-later
 * label when that size is not positive.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.UsageAccessUtils;
import com.caldazo.shared.res.Ids;

public class SmartCleanPresenter extends BasePresenter {
    @Override
    protected void bind(MarvelModel model) {
        // With access, the boost container is hidden. Without it, the clean icon is hidden and the
        // create button opens the usage-access settings. Each branch undoes the other, for a rebind.
        if (UsageAccessUtils.isGranted(root.getContext())) {
            holder.find(Ids.boost_container).visibility(View.GONE);
            holder.find(Ids.clean_icon).visible();
            // Clearing the listener drops any listener set by an earlier bind made while access
            // was missing.
            holder.find(Ids.create).clicked(null);
        } else {
            holder.find(Ids.boost_container).visible();
            holder.find(Ids.clean_icon).visibility(View.GONE);
            holder.find(Ids.create).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UsageAccessUtils.openSettings(v.getContext());
                }
            });
        }

        // The model's data must be a boxed long, and a size of zero or below takes the else
        // branch.
        if ((long) model.data > 0) {
            holder.id(Ids.clean_title).visible();
            holder.id(Ids.clean_size).visible();
            // INVISIBLE, not GONE, keeps each hidden view's space, so the layout does not shift
            // between the two cases.
            holder.id(Ids.clean_later).visibility(View.INVISIBLE);

            holder.id(Ids.clean_size).text(FormatUtils.formatBytes((long) model.data));
        } else {
            holder.id(Ids.clean_title).visibility(View.INVISIBLE);
            holder.id(Ids.clean_size).visibility(View.INVISIBLE);
            holder.id(Ids.clean_later).visible();
        }
    }
}
