/*
 * Draws a pill shape in two passes: the shadow rectangle, shifted down by shadowSize, then the bar
 * on top of it, both with the same corner radius. setColors replaces both colours and redraws.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.walkr.util.DimenUtils;

/**
 * A rounded bar (a switch track) over its shadow, which shows below it.
 */
public class FloatRectView extends View {

    private int color = Color.LTGRAY;
    private int shadowColor = Color.argb(0x66, 0, 0, 0);
    private float shadowSize;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public FloatRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shadow offset is 2dp, converted once into pixels for this display.
        shadowSize = DimenUtils.dpToPx(2f, context);
    }

    public void setColors(int color, int shadowColor) {
        this.color = color;
        this.shadowColor = shadowColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The corner radius is half the bar's height, so the ends are half circles; for example,
        // height 40 and shadow 4 give a bar 36 pixels tall with corner 18.
        float corner = (getHeight() - shadowSize) / 2;

        // The shadow goes first, so the bar covers all of it except its lowest shadowSize pixels.
        paint.setColor(shadowColor);
        rect.set(0, shadowSize, getWidth(), getHeight());
        canvas.drawRoundRect(rect, corner, corner, paint);

        paint.setColor(color);
        rect.set(0, 0, getWidth(), getHeight() - shadowSize);
        canvas.drawRoundRect(rect, corner, corner, paint);
    }
}
