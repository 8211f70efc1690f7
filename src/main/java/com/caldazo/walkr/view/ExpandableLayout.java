/*
 * A vertical LinearLayout whose only added behavior is switching its own visibility. collapse uses
 * GONE, so the group gives up its space in the parent's layout instead of leaving a blank gap;
 * expand brings it back.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical group of options that shows (expanded) or hides (collapsed) as a whole.
 */
public class ExpandableLayout extends LinearLayout {

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            expand();
        } else {
            collapse();
        }
    }
}
