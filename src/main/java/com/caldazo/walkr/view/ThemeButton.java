/*
 * Shows a drawable resource recoloured in one flat colour; each setIcon call loads, mutates and
 * tints a fresh drawable, so the view keeps no tint state of its own.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon tinted with a colour (the theme's, or grey for unselected tabs).
 */
public class ThemeButton extends ImageView {

    public ThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int drawableRes, int color) {
        // mutate, so the tint does not reach other users of the same drawable
        Drawable icon = ContextCompat.getDrawable(getContext(), drawableRes).mutate();
        // SRC_IN keeps the icon's alpha outline and paints every visible pixel in color.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        setImageDrawable(icon);
    }
}
