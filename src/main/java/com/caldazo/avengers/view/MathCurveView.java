/*
 * Line chart fed either a whole series through setPoints or one sample at a time through addPoint
 * or setValue. onDraw maps each sample to a point: x is its index times a fixed step, and y is
 * linear between getMinValue and getMaxValue, with half the stroke width kept as a margin. maxX
 * fixes the horizontal scale and, for live samples only, caps how many are kept; setPoints does
 * not trim.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.walkr.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline of samples, scaled between the min and the max value. Samples are spread from the
 * left edge over maxX steps (or over the sample count when that is larger).
 */
public class MathCurveView extends View {

    private List<Float> points = new ArrayList<>();
    // null: the curve is scaled to its highest point
    private Long maxValue;
    private long minValue = 0;
    // 0: as many x steps as points, and live samples are not trimmed
    private int maxX = 0;

    private Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public MathCurveView(Context context) {
        this(context, null);
    }

    public MathCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(DimenUtils.dpToPx(2f, context));
        curvePaint.setStrokeJoin(Paint.Join.ROUND);
        curvePaint.setStrokeCap(Paint.Cap.ROUND);
        curvePaint.setColor(ThemeHelper.getPrimaryColor(context));
    }

    public void setPoints(List<Float> points) {
        // The list is copied, so later changes to the caller's list do not alter the chart; a list
        // longer than maxX is drawn whole, which narrows the step.
        this.points = new ArrayList<>(points);
        invalidate();
    }

    /**
     * Appends a live sample; with maxX set, only the last maxX samples are kept.
     */
    public void addPoint(long value) {
        points.add((float) value);
        if (maxX > 0) {
            // The oldest samples drop from the front, so the curve scrolls left as new ones
            // arrive; with maxX 60, a 61st sample removes the first.
            while (points.size() > maxX) {
                points.remove(0);
            }
        }
        invalidate();
    }

    public void setValue(int value) {
        addPoint(value);
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setMinValue(long minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public long getMaxValue() {
        if (maxValue != null) {
            return maxValue;
        }
        // Without a fixed maximum, the highest sample is used, floored at 0 and truncated to a
        // whole number; all-negative data gives 0.
        float max = 0;
        for (Float point : points) {
            max = Math.max(max, point);
        }
        return (long) max;
    }

    public long getMinValue() {
        return minValue;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        invalidate();
    }

    public void setCurveColor(int color) {
        curvePaint.setColor(color);
        invalidate();
    }

    // the last sample, 0 when there is none
    public long getCurrentValue() {
        if (points.isEmpty()) {
            return 0;
        }
        // Truncates toward zero, so a sample of 3.9 reads as 3.
        return points.get(points.size() - 1).longValue();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.isEmpty()) {
            return;
        }
        // Half the stroke width is reserved on every side so the round caps and joins of points on
        // the edges stay inside the view.
        float inset = curvePaint.getStrokeWidth() / 2;
        float width = getWidth() - inset * 2;
        float height = getHeight() - inset * 2;
        long top = getMaxValue();
        long bottom = getMinValue();
        // Keeps the y mapping from dividing by zero; a flat range is stretched to one unit.
        if (top <= bottom) {
            top = bottom + 1;
        }
        // For example, maxX 60 with 10 samples on a 590-pixel wide area gives a 10-pixel step, so
        // the curve covers the first 90 pixels and grows to the right; a single step puts the
        // point at the inset.
        int steps = Math.max(maxX, points.size());
        float stepX = steps > 1 ? width / (steps - 1) : 0;

        path.reset();
        float x = 0;
        float y = 0;
        for (int i = 0; i < points.size(); i++) {
            // values outside the range stay on the edge of the chart
            float value = Math.max(bottom, Math.min(top, points.get(i)));
            x = inset + i * stepX;
            // Screen y grows downward, so the value's share of the range is subtracted from the
            // bottom; min 0, max 100, value 25 and height 200 give y = inset + 150.
            y = inset + height - (value - bottom) / (top - bottom) * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (points.size() == 1) {
            // a single sample shows as a dot (the round cap of a tiny segment)
            path.lineTo(x + 0.1f, y);
        }
        canvas.drawPath(path, curvePaint);
    }
}
