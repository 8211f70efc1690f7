/*
 * Re-exports two string ids from R under their own names, so the values equal the R.string
 * constants.
 */
package com.caldazo.resource.values;

import com.caldazo.avengers.R;

/**
 * The string resources the presenters name through this class, each the R constant of the same name.
 */
public final class ResString {
    public static final int set_float_permission = R.string.set_float_permission;
    public static final int set_warning_range_C = R.string.set_warning_range_C;
}
