/*
 * Re-exports view id constants of the app's R class under the same names, so the presenters have
 * one place in this package to refer to them. Each field holds the same int as its R.id
 * counterpart, so a value from here and one from R.id compare equal. alert_button_positive and
 * icon also appear in the shared id class, where they resolve to the same ints.
 */
package com.caldazo.resource.values;

import com.caldazo.avengers.R;

/**
 * The id resources the presenters name through this class, each the R constant of the same name.
 */
public final class ResId {
    public static final int about_version_code = R.id.about_version_code;
    /**
     * The same id AlertDialogView looks up directly through R.id to attach its click listener.
     */
    public static final int alert_button_positive = R.id.alert_button_positive;
    public static final int button_back = R.id.button_back;
    public static final int check_bg_desktop = R.id.check_bg_desktop;
    public static final int check_bg_status = R.id.check_bg_status;
    public static final int check_box_notify = R.id.check_box_notify;
    public static final int check_box_temp = R.id.check_box_temp;
    public static final int desktop_radio_bat = R.id.desktop_radio_bat;
    public static final int desktop_radio_cpu = R.id.desktop_radio_cpu;
    public static final int desktop_radio_ram = R.id.desktop_radio_ram;
    public static final int float_desktop = R.id.float_desktop;
    public static final int float_status = R.id.float_status;
    public static final int icon = R.id.icon;
    /**
     * The same id InputDialog wires to its listener, so a click handler can recognise the negative
     * button by comparing the clicked view's id with this value.
     */
    public static final int input_button_negative = R.id.input_button_negative;
    public static final int install = R.id.install;
    public static final int item_size = R.id.item_size;
    /**
     * The three radiao_ ids follow the resource names exactly. A field here compiles only while
     * the R constant of that name exists.
     */
    public static final int radiao_10 = R.id.radiao_10;
    public static final int radiao_15 = R.id.radiao_15;
    public static final int radiao_5 = R.id.radiao_5;
    public static final int setting_apps = R.id.setting_apps;
    public static final int setting_boost = R.id.setting_boost;
    public static final int setting_rate = R.id.setting_rate;
    public static final int setting_upgrade = R.id.setting_upgrade;
    public static final int setting_whitelist = R.id.setting_whitelist;
    public static final int status_radio_bat = R.id.status_radio_bat;
    public static final int status_radio_cpu = R.id.status_radio_cpu;
    public static final int status_radio_ram = R.id.status_radio_ram;
    public static final int subtitle = R.id.subtitle;
    public static final int switch_float_desktop = R.id.switch_float_desktop;
    public static final int switch_float_status = R.id.switch_float_status;
    public static final int switch_warning = R.id.switch_warning;
    public static final int theme_captain = R.id.theme_captain;
    public static final int theme_hulk = R.id.theme_hulk;
    public static final int theme_natalia = R.id.theme_natalia;
    public static final int theme_stark = R.id.theme_stark;
    public static final int theme_thor = R.id.theme_thor;
    public static final int threshold_bat = R.id.threshold_bat;
    public static final int threshold_cpu = R.id.threshold_cpu;
    public static final int title = R.id.title;
    public static final int warning_container = R.id.warning_container;
}
