/*
 * Re-exports four drawable ids from R with unchanged names and values, so they can be passed
 * straight to resource calls such as ImageView.setImageResource.
 */
package com.caldazo.shared.res;

import com.caldazo.avengers.R;

/**
 * The drawable resources the presenters name through this class, each the R constant of the same name.
 */
public final class Drawables {
    public static final int clean_app_icon = R.drawable.clean_app_icon;
    public static final int curve_ram_usage = R.drawable.curve_ram_usage;
    public static final int mem_boost = R.drawable.mem_boost;
    public static final int mem_clean = R.drawable.mem_clean;
}
