/*
 * Paints a circle inscribed in the padded area with a three-stop radial gradient, then draws an
 * optional icon over its centre. The colours start as the theme's primary colour three times, a
 * flat fill until setColors is called. Each setter invalidates, so the next onDraw picks up the
 * change.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.avengers.helper.ThemeHelper;

/**
 * A round button: a circle inside the padding, filled with a radial gradient of three colours
 * (centre, middle, edge), with an icon in its middle.
 */
public class FloatCircleView extends View {

    private int[] colors;
    private Drawable icon;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatCircleView(Context context) {
        this(context, null);
    }

    public FloatCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = ThemeHelper.getPrimaryColor(context);
        colors = new int[]{color, color, color};
    }

    public void setIcon(int drawableRes) {
        icon = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setPadding(int padding) {
        // The same padding on all four sides, which shrinks the circle evenly.
        setPadding(padding, padding, padding, padding);
    }

    public void setColors(int centerColor, int middleColor, int edgeColor) {
        colors = new int[]{centerColor, middleColor, edgeColor};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The shorter padded side sets the diameter; for example, 100x80 with padding 10 leaves
        // 80x60, so the radius is 30.
        float radius = Math.min(width, height) / 2f;
        // A view smaller than its padding draws nothing, which also keeps RadialGradient from a
        // radius of zero or less, which it rejects.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // With null positions the three colours spread evenly from centre to edge; the shader is
        // rebuilt on each draw because centre and radius follow the current size.
        paint.setShader(new RadialGradient(cx, cy, radius, colors, null, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, paint);

        if (icon != null) {
            // the icon takes the middle half of the circle
            int half = (int) (radius / 2);
            // With radius 30, half is 15, so the icon spans 30 pixels around the centre, half of
            // the 60-pixel diameter.
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            icon.draw(canvas);
        }
    }
}
