/*
 * Gives a histogram view one integer per day from model.data, sets its max count to 15, and dates
 * the first bar by counting back from today.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathHistView;
import com.caldazo.resources.R;

import java.util.List;

public class HistViewPresenter extends BasePresenter {

    @Override
    @SuppressWarnings("unchecked")
    protected void bind(MarvelModel model) {
        MathHistView mathHistView = (MathHistView) holder.id(R.id.hist_view).getView();
        mathHistView.setMaxCount(15);
        // one value per day, the last one today
        List<Integer> days = (List<Integer>) model.data;
        // For example, with 7 values the offset is 1 - 7 = -6, so the first value falls six days
        // before today and the last falls on today.
        mathHistView.setStartOffset(FormatUtils.getDayOfMonthOffset(System.currentTimeMillis(), 1 - days.size()));
        mathHistView.setPoints(days);
    }
}
