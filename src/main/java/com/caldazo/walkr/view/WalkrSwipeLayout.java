/*
 * Hosts a card list screen and ends the activity it sits in when close() is called.
 */
package com.caldazo.walkr.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of a card list screen; close() ends the screen.
 */
public class WalkrSwipeLayout extends FrameLayout {

    public WalkrSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void close() {
        // the view's context may wrap the activity (a themed context)
        Context context = getContext();
        // Unwraps base contexts until an Activity turns up or the chain ends; if no Activity is
        // found, close() does nothing.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
