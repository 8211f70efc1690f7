/*
 * Bar chart: onDraw splits the width into equal slots for the first count points, draws each bar
 * 60% of its slot wide and in proportion to the highest of those points, and prints a day number
 * under it. The bottom one and a half text heights are kept for the labels. The setters store or
 * copy their values and invalidate.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.caldazo.avengers.helper.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars, one per day, scaled to the highest shown value, each labelled below with its day of the
 * month. At most maxCount bars are shown, the first ones; the first bar's day is the start offset.
 */
public class MathHistView extends View {

    private List<Integer> points = new ArrayList<>();
    // 0: every point gets a bar
    private int maxCount = 0;
    private int startOffset = 1;

    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MathHistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(ThemeHelper.getPrimaryColor(context));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        invalidate();
    }

    public void setPoints(List<Integer> points) {
        // The list is copied, so the caller's later edits do not show until setPoints is called
        // again.
        this.points = new ArrayList<>(points);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = points.size();
        if (maxCount > 0) {
            count = Math.min(maxCount, count);
        }
        if (count == 0) {
            return;
        }
        // Starting at 1 keeps the division defined when all values are 0 or negative; such a chart
        // shows no visible bars.
        int max = 1;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, points.get(i));
        }

        float labelHeight = textPaint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - labelHeight;
        float slot = getWidth() / (float) count;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < count; i++) {
            float cx = slot * i + slot / 2;
            // Negative values become zero-height bars; for example, value 5 with max 20 and
            // chartHeight 160 gives a bar 40 pixels tall.
            float barHeight = chartHeight * Math.max(0, points.get(i)) / max;
            canvas.drawRect(cx - barWidth / 2, chartHeight - barHeight, cx + barWidth / 2, chartHeight, barPaint);
            // days run on from the start offset and wrap after the 31st
            int day = (startOffset - 1 + i) % 31 + 1;
            // With startOffset 30, bars 0 to 3 are labelled 30, 31, 1 and 2; the text baseline
            // sits a quarter of the text size above the bottom.
            canvas.drawText(String.valueOf(day), cx, getHeight() - textPaint.getTextSize() * 0.25f, textPaint);
        }
    }
}
