/*
 * Draws a vertical gauge in two passes with one reused Paint and RectF. The first pass fills the
 * whole view with a rounded body in the fill color at alpha 0x33 of 255, so the empty part is a
 * faint tint of the level color. The second pass draws an opaque rounded bar rising from the
 * bottom edge. Both setters only store a value and invalidate, so the next onDraw picks the change
 * up.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.walkr.util.DimenUtils;

/**
 * A battery-like gauge: a body filled from the bottom up to the percent.
 */
public class MathLevelView extends View {

    /**
     * Kept as given. Only onDraw clamps it to 0..100, and only while drawing.
     */
    private int percent = 0;
    private int innerColor;
    private float corner;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public MathLevelView(Context context) {
        this(context, null);
    }

    public MathLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerColor = ThemeHelper.getPrimaryColor(context);
        corner = DimenUtils.dpToPx(4f, context);
    }

    public void setInnerColor(int color) {
        innerColor = color;
        invalidate();
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // the empty body
        paint.setColor(Color.argb(0x33, Color.red(innerColor), Color.green(innerColor), Color.blue(innerColor)));
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, corner, corner, paint);

        // the level
        float level = height * Math.max(0, Math.min(100, percent)) / 100f;
        paint.setColor(innerColor);
        // The percent is clamped to 0..100 before scaling. For example, height 200 and percent 30
        // give a 60 px level, so the bar spans y 140 to 200. Percent 150 draws full, and -5 gives
        // a zero-height bar.
        rect.set(0, height - level, width, height);
        canvas.drawRoundRect(rect, corner, corner, paint);
    }
}
