/*
 * Sets a view's horizontal translation through the NineOldAndroids ViewHelper.
 */
package com.caldazo.walkr.util;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ViewAnimator {

    public static void setTranslationX(View view, float translationX) {
        ViewHelper.setTranslationX(view, translationX);
    }
}
