/*
 * Re-exports string ids from R under their own names. Each value equals its R.string constant and
 * is a resource id, not text, so it goes to calls that take a string resource, such as
 * TextView.setText(int) or Context.getString.
 */
package com.caldazo.shared.res;

import com.caldazo.avengers.R;

/**
 * The string resources the presenters name through this class, each the R constant of the same name.
 */
public final class Strings {
    public static final int complete = R.string.complete;
    public static final int ram_avail_curve_title = R.string.ram_avail_curve_title;
    public static final int ram_boost_later = R.string.ram_boost_later;
    public static final int ram_total_size = R.string.ram_total_size;
    public static final int ram_usage_size = R.string.ram_usage_size;
    public static final int rom_clean_cleanable = R.string.rom_clean_cleanable;
    public static final int rom_clean_state_clean_size = R.string.rom_clean_state_clean_size;
    public static final int rom_clean_state_cleaning = R.string.rom_clean_state_cleaning;
    public static final int rom_clean_state_no_need = R.string.rom_clean_state_no_need;
    public static final int rom_clean_state_no_select = R.string.rom_clean_state_no_select;
    public static final int rom_clean_state_scanned = R.string.rom_clean_state_scanned;
    public static final int rom_clean_state_scanning = R.string.rom_clean_state_scanning;
    public static final int rom_clean_tip = R.string.rom_clean_tip;
}
