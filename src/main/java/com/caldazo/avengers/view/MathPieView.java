/*
 * Draws a full translucent disc and, over it, an opaque wedge whose sweep is the stored angle.
 * Both are centered and sized to the smaller side of the view, so the pie stays round in a view
 * that is not square. setAngle stores the raw value; clamping happens at draw time.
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

/**
 * A pie with one wedge of the given angle, clockwise from the top.
 */
public class MathPieView extends View {

    private int angle = 0;
    private int color;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public MathPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ThemeHelper.getPrimaryColor(context);
    }

    public void setAngle(int degrees) {
        angle = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a 300x200 view gives radius 100 and an oval spanning x 50..250 and y
        // 0..200.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setColor(Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(color);
        // Canvas angles start at 3 o'clock and grow clockwise, so 270 is the top. The sweep is
        // clamped to 0..360, so 90 fills the top-right quarter. useCenter true closes the arc
        // through the center into a wedge.
        canvas.drawArc(oval, 270, Math.max(0, Math.min(360, angle)), true, paint);
    }
}
