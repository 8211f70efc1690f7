/*
 * Re-exports view ids from R for the presenters that use this package. Each field equals its R.id
 * constant, so findViewById with it finds the same view as with R.id. alert_button_positive and
 * icon are also exported, with the same values, by the other id class.
 */
package com.caldazo.shared.res;

import com.caldazo.avengers.R;

/**
 * The id resources the presenters name through this class, each the R constant of the same name.
 */
public final class Ids {
    public static final int action_button = R.id.action_button;
    public static final int action_icon = R.id.action_icon;
    /**
     * The positive-button id that AlertDialogView wires to its listener. A handler can compare the
     * clicked view's id with this value to recognise that button.
     */
    public static final int alert_button_positive = R.id.alert_button_positive;
    public static final int app_icon = R.id.app_icon;
    public static final int app_name = R.id.app_name;
    public static final int app_ram = R.id.app_ram;
    public static final int boost_container = R.id.boost_container;
    public static final int clean_icon = R.id.clean_icon;
    public static final int clean_later = R.id.clean_later;
    public static final int clean_size = R.id.clean_size;
    public static final int clean_title = R.id.clean_title;
    public static final int create = R.id.create;
    public static final int curve_content = R.id.curve_content;
    public static final int desc = R.id.desc;
    public static final int icon = R.id.icon;
    public static final int info_clean = R.id.info_clean;
    public static final int info_detail = R.id.info_detail;
    public static final int info_main = R.id.info_main;
    public static final int info_progress = R.id.info_progress;
    public static final int info_suffix = R.id.info_suffix;
    public static final int item_check = R.id.item_check;
    public static final int pie_percent = R.id.pie_percent;
    public static final int pie_view = R.id.pie_view;
    public static final int size = R.id.size;
    public static final int total_size = R.id.total_size;
    public static final int total_value = R.id.total_value;
    public static final int used_size = R.id.used_size;
    public static final int used_value = R.id.used_value;
}
