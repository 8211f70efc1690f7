/*
 * Ring gauge: a faint full circle as the track and an arc from the start angle whose sweep is
 * drawnProgress degrees. setProgress stores the target in progress at once and either copies it to
 * drawnProgress or animates drawnProgress toward it over 500 ms, so getProgress reports the target
 * even while the arc is still moving. The radii come from setRadius, or from the view size when
 * the outer radius is not positive.
 */
package com.caldazo.avengers.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.avengers.helper.ThemeHelper;

/**
 * A ring with an arc of progress in degrees (0-360), starting at the start angle (270 = top).
 */
public class MathCircleView extends View {

    private int start = 270;
    // 0: the ring fits the view
    private int outerRadius = 0;
    private int innerRadius = 0;
    private int progress = 0;
    // what is drawn; follows progress, animated or at once
    private float drawnProgress = 0;
    /**
     * The running animation; it is cancelled before each new target and in reset, so two animators
     * never write drawnProgress at the same time.
     */
    private ValueAnimator animator;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressColor;
    private RectF oval = new RectF();

    public MathCircleView(Context context) {
        this(context, null);
    }

    public MathCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        progressColor = ThemeHelper.getPrimaryColor(context);
    }

    public void setStart(int degrees) {
        start = degrees;
        invalidate();
    }

    public void setRadius(int outerRadius, int innerRadius) {
        this.outerRadius = outerRadius;
        this.innerRadius = innerRadius;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void reset() {
        if (animator != null) {
            // Cancel first so a pending animation frame cannot overwrite the zero set below.
            animator.cancel();
        }
        progress = 0;
        drawnProgress = 0;
        invalidate();
    }

    /**
     * The value is kept at once; with animate the arc then slides from where it is to it.
     */
    public void setProgress(int degrees, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        progress = degrees;
        if (animate) {
            // Starting from drawnProgress rather than the old progress keeps the arc continuous
            // when a new value interrupts an animation.
            animator = ValueAnimator.ofFloat(drawnProgress, degrees);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    drawnProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            drawnProgress = degrees;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float outer = outerRadius;
        float inner = innerRadius;
        if (outer <= 0) {
            // Default geometry: the outer radius fills the shorter side and the inner one is 3/5
            // of it, so a 200-pixel view gives 100 and 60, a 40-pixel stroke on radius 80.
            outer = Math.min(getWidth(), getHeight()) / 2f;
            inner = outer * 3 / 5;
        }
        float ringWidth = outer - inner;
        // A stroke straddles its path, so centring it on the middle radius makes it cover exactly
        // the span from inner to outer.
        float radius = (outer + inner) / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(ringWidth);

        // the track: the progress colour, faint
        paint.setColor(Color.argb(0x33, Color.red(progressColor), Color.green(progressColor), Color.blue(progressColor)));
        canvas.drawArc(oval, 0, 360, false, paint);

        paint.setColor(progressColor);
        // The sweep is clamped to 0–360, so a progress of 400 draws a full ring and -20 draws no
        // arc.
        canvas.drawArc(oval, start, Math.max(0, Math.min(360, drawnProgress)), false, paint);
    }
}
