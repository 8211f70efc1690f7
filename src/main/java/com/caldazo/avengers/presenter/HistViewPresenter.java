package com.caldazo.avengers.presenter;

import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathHistView;
import com.caldazo.resources.R;

import java.util.ArrayList;
import java.util.List;

public class HistViewPresenter extends BasePresenter {

    @Override
    protected void bind(MarvelModel model) {
        MathHistView mathHistView = (MathHistView) holder.id(R.id.hist_view).getView();
        // The view's count is capped at 15, while 31 levels are passed below.
        mathHistView.setMaxCount(15);
        // The offset is taken from the current time at each bind.
        mathHistView.setStartOffset(FormatUtils.getDayOfMonthOffset(System.currentTimeMillis(), -30));

        // fixed sample levels
        List<Integer> level = new ArrayList<>();
        // These levels are constant and do not come from the model. One of them, 140, is above the
        // first value of 100.
        level.add(100);
        level.add(90);
        level.add(80);
        level.add(70);
        level.add(55);
        level.add(88);
        level.add(77);
        level.add(55);
        level.add(88);
        level.add(99);
        level.add(78);
        level.add(56);
        level.add(90);
        level.add(70);
        level.add(45);
        level.add(88);
        level.add(77);
        level.add(87);
        level.add(98);
        level.add(65);
        level.add(78);
        level.add(90);
        level.add(80);
        level.add(70);
        level.add(60);
        level.add(140);
        level.add(88);
        level.add(77);
        level.add(98);
        level.add(90);
        level.add(67);
        mathHistView.setPoints(level);
    }
}
