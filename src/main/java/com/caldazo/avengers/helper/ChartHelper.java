/*
 * Drives one chart card through a TextViewHolder. It finds the MathCurveView once in the
 * constructor, writes labelled texts and axis labels into the card's views, and passes points and
 * bounds to the curve. setPoints also updates the public maxSeen, minSeen and average fields,
 * which callers read afterwards. The label setters put a localized string from app resources in
 * front of the given text.
 */
package com.caldazo.avengers.helper;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.base.res.R;
import com.caldazo.walkr.holder.TextViewHolder;

import java.util.List;

public class ChartHelper {
    private TextViewHolder viewFinder;
    private MathCurveView curveView;

    /**
     * This class never resets maxSeen and minSeen, so they hold the extremes over every setPoints
     * call. minSeen stays Long.MAX_VALUE until a point arrives. maxSeen starts at 0, so it never
     * records a value below 0.
     */
    public long maxSeen = 0;
    public long minSeen = Long.MAX_VALUE;
    public long average = 0;

    public ChartHelper(TextViewHolder viewFinder) {
        this.viewFinder = viewFinder;
        curveView = (MathCurveView) viewFinder.find(R.id.curve_content).getView();
    }

    public long getCurveMax() {
        return curveView.getMaxValue();
    }

    public long getCurveMin() {
        return curveView.getMinValue();
    }

    public void setCurrentText(String text) {
        String current = BaseApplication.getInstance().getResources().getString(R.string.current);
        viewFinder.find(R.id.cur_value).setText(current + text);
    }

    public void setMaxText(String text) {
        String max = BaseApplication.getInstance().getResources().getString(R.string.max);
        viewFinder.find(R.id.max_value).setText(max + text);
    }

    public void setMinText(String text) {
        String min = BaseApplication.getInstance().getResources().getString(R.string.min);
        viewFinder.find(R.id.min_value).setText(min + text);
    }

    public void setAvgText(String text) {
        String avg = BaseApplication.getInstance().getResources().getString(R.string.avg);
        viewFinder.find(R.id.avg_value).setText(avg + text);
    }

    /**
     * Writes into max_value, the same view setMaxText uses, so whichever call comes last is shown.
     * A time of 0 or less shows "--:--". The day label may be empty, which leaves a trailing
     * space.
     */
    public void setMaxTime(long time) {
        String from = BaseApplication.getInstance().getResources().getString(R.string.from);
        if (time > 0) {
            viewFinder.find(R.id.max_value).setText(from + FormatUtils.formatClockTime(time) + " " + FormatUtils.formatDayLabel(time));
        } else {
            viewFinder.find(R.id.max_value).setText(from + "--:--");
        }
    }

    public void setMinTime(long time) {
        String to = BaseApplication.getInstance().getResources().getString(R.string.to);
        if (time > 0) {
            viewFinder.find(R.id.min_value).setText(to + FormatUtils.formatClockTime(time) + " " + FormatUtils.formatDayLabel(time));
        } else {
            viewFinder.find(R.id.min_value).setText(to + "--:--");
        }
    }

    public void setXMinTime(long time) {
        viewFinder.find(R.id.curve_x_min).setText(
                FormatUtils.formatClockTime(time) + " " + FormatUtils.formatDayLabel(time));
    }
    public void setXMaxTime(long time) {
        viewFinder.find(R.id.curve_x_max).setText(
                FormatUtils.formatClockTime(time) + " " + FormatUtils.formatDayLabel(time));
    }

    public void setYMax(String ymax) {
        viewFinder.find(R.id.curve_y_max).setText(ymax);
    }

    public void setYMin(String ymin) {
        viewFinder.find(R.id.curve_y_min).setText(ymin);
    }

    public void setMaxValue(long value) {
        curveView.setMaxValue(value);
    }

    public void setMinValue(long value) {
        curveView.setMinValue(value);
    }

    public void setIconResource(int resId) {
        viewFinder.find(R.id.curve_icon).setImageRes(resId);
    }

    public void setTitleResource(int resId) {
        viewFinder.find(R.id.curve_title).setTextRes(resId);
    }

    public void setSubtitle(String text) {
        viewFinder.find(R.id.curve_subtitle).setText(text);
    }

    public long getCurrentValue() {
        return curveView.getCurrentValue();
    }

    /**
     * Adds each point divided by the count instead of summing first, then truncates. For [1, 2, 4]
     * this gives 7/3 ≈ 2.33 and returns 2. An empty list skips the loop and returns 0 without
     * dividing.
     */
    public int computeAverage(List<Float> points) {
        float average = 0;
        for (Float point : points) {
            average += point / points.size();
        }
        return (int) average;
    }

    public void setPoints(List<Float> points) {
        float average = 0;
        for (Float point : points) {
            // Extremes compare truncated values, so a point of 3.9 counts as 3.
            if (maxSeen < point.longValue()) {
                maxSeen = point.longValue();
            }
            if (minSeen > point.longValue()) {
                minSeen = point.longValue();
            }
            average += point / points.size();
        }
        // Computed as in computeAverage but truncated to long. Unlike maxSeen and minSeen, it is
        // replaced on each call.
        this.average = (long) average;

        curveView.setPoints(points);
        curveView.setMaxX(points.size());
    }
}
