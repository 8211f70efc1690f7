/*
 * A three-stop selector drawn as a rounded track with three dots, plus a knob at the center of the
 * current third. A tap maps the x of the point where the finger lifts to a third. Only a change of
 * position moves the knob and calls the listener; setPosition from code redraws without notifying
 * anyone. The enum's ordinal serves as the index of the third, both when hit-testing and when
 * placing the knob.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caldazo.avengers.helper.ThemeHelper;

/**
 * A three-position selector: a track with a knob on its left, middle or right third. Tapping a
 * third moves the knob there and reports the change.
 */
public class ThreeSwitcher extends View {

    /**
     * The declaration order is relied on: values()[i] and ordinal() map index 0, 1 and 2 to the
     * left, middle and right thirds.
     */
    public enum Position {
        LEFT, MIDDLE, RIGHT
    }

    public interface OnStateChangeListener {
        void onStateChange(Position position);
    }

    private Position position = Position.LEFT;
    private OnStateChangeListener listener;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int knobColor;
    private RectF rect = new RectF();

    public ThreeSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        knobColor = ThemeHelper.getPrimaryColor(context);
    }

    public void setPosition(Position position) {
        this.position = position;
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event is what makes this view receive the matching up.
                return true;
            case MotionEvent.ACTION_UP:
                // For example, width 300 and x 250 give 2.5, truncated to 2 (RIGHT). Lifting the
                // finger outside the view gives an index below 0 or above 2, which the next line
                // clamps.
                int third = (int) (event.getX() * 3 / getWidth());
                Position tapped = Position.values()[Math.max(0, Math.min(2, third))];
                if (tapped != position) {
                    setPosition(tapped);
                    if (listener != null) {
                        listener.onStateChange(tapped);
                    }
                }
                // Called on every lift, whether or not the position changed, so click listeners
                // and accessibility see the tap.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float third = getWidth() / 3f;
        float cy = getHeight() / 2f;
        // The knob fits both the width of a third and the height. For example, a 300x60 view gives
        // third 100 and knob radius 30.
        float knobRadius = Math.min(third, getHeight()) / 2f;
        float trackHeight = knobRadius;

        // the track, with a dot on each stop
        paint.setColor(Color.LTGRAY);
        // The track runs from the first stop's center to the last stop's center, padded by half
        // its height at each end so the rounded caps wrap the end dots. For a 300x60 view it spans
        // x 35..265 and y 15..45, and the dots sit at x 50, 150 and 250.
        rect.set(third / 2 - trackHeight / 2, cy - trackHeight / 2, getWidth() - third / 2 + trackHeight / 2, cy + trackHeight / 2);
        canvas.drawRoundRect(rect, trackHeight / 2, trackHeight / 2, paint);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(third * i + third / 2, cy, trackHeight / 4, paint);
        }

        paint.setColor(knobColor);
        canvas.drawCircle(third * position.ordinal() + third / 2, cy, knobRadius, paint);
    }
}
