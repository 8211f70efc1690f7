/*
 * Drives the settings screen. bind reads current values from the floating-window managers,
 * TemperatureWarning and the preference store, shows them on checkboxes, radios, labels and
 * expandable panels, and attaches four click listeners. Each listener writes the user's choice to
 * the preference store and, for most controls, posts an EventBusHelper message so other parts of
 * the app can react. Turning on either floating window needs the overlay permission: when it is
 * missing, the switch is reset and a dialog leads to the permission screen. The request is
 * replayed when a PERMISSION_REQUEST event for that permission arrives, which is why bind
 * registers the presenter on EventBus and unbind removes it.
 */
package com.caldazo.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.data.PreferenceStore;
import com.caldazo.avengers.fragment.WhistListFragment;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.DesktopFloatManager;
import com.caldazo.avengers.manager.FloatingManager;
import com.caldazo.avengers.manager.TemperatureWarning;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.service.MarvelService;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.avengers.utils.PermissionUtils;
import com.caldazo.avengers.utils.UsageAccessUtils;
import com.caldazo.common.market.MarketUtils;
import com.caldazo.resource.values.ResId;
import com.caldazo.resource.values.ResLayout;
import com.caldazo.resource.values.ResString;
import com.caldazo.walkr.view.AlertDialogView;
import com.caldazo.walkr.view.ExpandableLayout;

import de.greenrobot.event.EventBus;

public class SettingPresenter extends BasePresenter {

    /**
     * Built on the first failed permission check and reused afterwards; it keeps the activity that
     * was current when it was built.
     */
    private AlertDialogView overlayDialog;
    /**
     * Set on each bind; the overlay check, the back button and the rate, apps and boost entries
     * all use it.
     */
    private FragmentActivity activity;
    /**
     * Holds the last state the user asked for on each floating switch, even when the permission
     * check unchecked the box, so that onEventMainThread can turn the window on later. Both start
     * false, and bind never loads them from storage.
     */
    private boolean desktopEnabled = false;
    private boolean statusEnabled = false;

    /**
     * Saves the theme name and then posts THEME_SWITCH with no data, so the chosen theme can only
     * be read back from the stored key.
     */
    private void saveMarvelTheme(String theme) {
        BaseApplication.getInstance().getDataManager().put("KEY_MARVEL_THEME", theme);
        EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.THEME_SWITCH));
    }

    /**
     * Handles the desktop floating switch, its three style radios and its transparent-background
     * box.
     */
    private View.OnClickListener desktopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PreferenceStore dataManager = BaseApplication.getInstance().getDataManager();
            int id = v.getId();
            if (id == ResId.switch_float_desktop) {
                CheckBox checkBox = ((CheckBox) v);
                // The field is set before the permission check, so a later permission event still
                // knows the user wanted the window on.
                desktopEnabled = checkBox.isChecked();
                // Without the permission the box is unchecked again and nothing is saved or
                // posted. Turning the window off never goes through the check.
                if (desktopEnabled && ! checkOverlayPermission()) {
                    checkBox.setChecked(false);
                    return;
                }
                setDesktopFloatEnabled(desktopEnabled);
            } else if (id == ResId.desktop_radio_cpu) {
                // The three radios form a group by hand: exactly one is checked. The stored string
                // must be one of the values bind compares against, or no radio shows as
                // selected.
                viewHolder.select(ResId.desktop_radio_cpu).setChecked(true);
                viewHolder.select(ResId.desktop_radio_bat).setChecked(false);
                viewHolder.select(ResId.desktop_radio_ram).setChecked(false);
                dataManager.put("KEY_FLOATING_DESKTOP_TYPE", "FLOATING_TYPE_CPU");
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_DESKTOP_STYLE));
            } else if (id == ResId.desktop_radio_bat) {
                viewHolder.select(ResId.desktop_radio_bat).setChecked(true);
                viewHolder.select(ResId.desktop_radio_cpu).setChecked(false);
                viewHolder.select(ResId.desktop_radio_ram).setChecked(false);
                dataManager.put("KEY_FLOATING_DESKTOP_TYPE", "FLOATING_TYPE_BAT");
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_DESKTOP_STYLE));
            } else if (id == ResId.desktop_radio_ram) {
                viewHolder.select(ResId.desktop_radio_ram).setChecked(true);
                viewHolder.select(ResId.desktop_radio_cpu).setChecked(false);
                viewHolder.select(ResId.desktop_radio_bat).setChecked(false);
                dataManager.put("KEY_FLOATING_DESKTOP_TYPE", "FLOATING_TYPE_RAM");
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_DESKTOP_STYLE));
            } else if (id == ResId.check_bg_desktop) {
                boolean checked = ((CheckBox) v).isChecked();
                dataManager.put("KEY_FLOATING_DESKTOP_TRANS", checked);
                // The desktop transparency event carries the checked value as its data, unlike the
                // status one.
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_DESKTOP_TRANS, checked));
            }
        }
    };

    /**
     * Called both from a tap and from the permission event. In the second case the box was
     * unchecked earlier, so it is checked first. The flag is then saved, FLOAT_DESKTOP_SWITCH is
     * posted with the value, and the options panel opens or closes to match.
     */
    private void setDesktopFloatEnabled(boolean enabled) {
        viewHolder.select(ResId.switch_float_desktop).setChecked(enabled);
        BaseApplication.getInstance().getDataManager().put("KEY_FLOATING_DESKTOP_SWITCH", enabled);
        EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_DESKTOP_SWITCH, enabled));
        ExpandableLayout expandableLayout = ((ExpandableLayout) viewHolder.find(ResId.float_desktop).getView());
        if (enabled) {
            expandableLayout.expand();
        } else {
            expandableLayout.collapse();
        }
    }

    /**
     * Follows the same flow as desktopClickListener for the status-bar floating window, with its
     * own keys and event types.
     */
    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PreferenceStore dataManager = BaseApplication.getInstance().getDataManager();
            int id = v.getId();
            if (id == ResId.switch_float_status) {
                CheckBox checkBox = ((CheckBox) v);
                statusEnabled = checkBox.isChecked();
                if (statusEnabled && ! checkOverlayPermission()) {
                    checkBox.setChecked(false);
                    return;
                }
                setStatusFloatEnabled(statusEnabled);
            } else if (id == ResId.status_radio_cpu) {
                viewHolder.select(ResId.status_radio_cpu).setChecked(true);
                viewHolder.select(ResId.status_radio_bat).setChecked(false);
                viewHolder.select(ResId.status_radio_ram).setChecked(false);
                dataManager.put("KEY_FLOATING_STATUS_TYPE", "FLOATING_TYPE_CPU");
                // The style event carries no data; only the stored type records which radio was
                // picked.
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_STATUS_STYLE));
            } else if (id == ResId.status_radio_bat) {
                viewHolder.select(ResId.status_radio_bat).setChecked(true);
                viewHolder.select(ResId.status_radio_cpu).setChecked(false);
                viewHolder.select(ResId.status_radio_ram).setChecked(false);
                dataManager.put("KEY_FLOATING_STATUS_TYPE", "FLOATING_TYPE_BAT");
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_STATUS_STYLE));
            } else if (id == ResId.status_radio_ram) {
                viewHolder.select(ResId.status_radio_ram).setChecked(true);
                viewHolder.select(ResId.status_radio_cpu).setChecked(false);
                viewHolder.select(ResId.status_radio_bat).setChecked(false);
                dataManager.put("KEY_FLOATING_STATUS_TYPE", "FLOATING_TYPE_RAM");
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_STATUS_STYLE));
            } else if (id == ResId.check_bg_status) {
                dataManager.put("KEY_FLOATING_STATUS_TRANS", ((CheckBox) v).isChecked());
                // Unlike FLOAT_DESKTOP_TRANS, this event carries no value; the new state exists
                // only in KEY_FLOATING_STATUS_TRANS.
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_STATUS_TRANS));
            }
        }
    };

    /**
     * Status-bar counterpart of setDesktopFloatEnabled, with the same order of steps.
     */
    private void setStatusFloatEnabled(boolean enabled) {
        viewHolder.select(ResId.switch_float_status).setChecked(enabled);
        BaseApplication.getInstance().getDataManager().put("KEY_FLOATING_STATUS_SWITCH", enabled);
        EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_STATUS_SWITCH, enabled));
        ExpandableLayout expandableLayout = ((ExpandableLayout) viewHolder.find(ResId.float_status).getView());
        if (enabled) {
            expandableLayout.expand();
        } else {
            expandableLayout.collapse();
        }
    }

    /**
     * The temperature-warning switch, duration radios and threshold rows are handled by a separate
     * class that reaches back into this presenter's viewHolder.
     */
    private View.OnClickListener warningClickListener = new WarningOptionListener(this);

    /**
     * Handles navigation, theme picks, the unit and notification boxes, and the entries that open
     * other screens or the store.
     */
    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PreferenceStore prefs = BaseApplication.getInstance().getDataManager();
            int id = v.getId();
            if (id == ResId.setting_upgrade) {
                MarketUtils.openAppPage(v.getContext(), "com.caldazo.marvel");
            } else if (id == ResId.button_back) {
                // Leaves this screen by popping the fragment back stack of the activity that bind
                // saved.
                activity.getSupportFragmentManager().popBackStack();
            } else if (id == ResId.theme_hulk) {
                saveMarvelTheme("MARVEL_THEME_HULK");
            } else if (id == ResId.theme_stark) {
                saveMarvelTheme("MARVEL_THEME_STARK");
            } else if (id == ResId.theme_captain) {
                saveMarvelTheme("MARVEL_THEME_CAPTAIN");
            } else if (id == ResId.theme_natalia) {
                saveMarvelTheme("MARVEL_THEME_NATALIA");
            } else if (id == ResId.theme_thor) {
                saveMarvelTheme("MARVEL_THEME_THOR");
            } else if (id == ResId.check_box_temp) {
                // The box means "not Celsius", so a checked box stores false. bind inverts it
                // back, and the default true leaves the box unchecked.
                prefs.put("KEY_TEMP_CELSIUS", !((CheckBox) v).isChecked());
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.TEMP_SWITCH));
            } else if (id == ResId.check_box_notify) {
                prefs.put("KEY_NOTIFY_SWITCH", ((CheckBox) v).isChecked());
                // The service is started after the preference is written, on every change of the
                // box, whether it is now checked or not.
                v.getContext().startService(new Intent(v.getContext(), MarvelService.class));
            } else if (id == ResId.setting_whitelist) {
                // This local shadows the field and asks the application for its current activity
                // again.
                FragmentActivity activity = BaseApplication.getInstance().getActivity();
                Intent intent = new Intent(activity, ThemeActivity.class);
                // ThemeActivity receives the whitelist fragment's class name as the fragment_name
                // extra.
                intent.putExtra("fragment_name", WhistListFragment.class.getName());
                activity.startActivity(intent);
            } else if (id == ResId.setting_rate) {
                // Opens the store page of this app's own package.
                MarketUtils.openAppPage(activity, activity.getPackageName());
            } else if (id == ResId.setting_apps) {
                MarketUtils.openMoreApps(activity);
            } else if (id == ResId.setting_boost) {
                UsageAccessUtils.openBoost(activity);
            }
        }
    };

    /**
     * Pairs with the register call at the end of bind.
     */
    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each section reads stored state through its manager or the preference store, shows it on the
     * switch, radios and labels, opens its panel only when the switch is on, and attaches the
     * matching listener.
     */
    @Override
    protected void bind(MarvelModel model) {
        // Must be set before the sections below, which pass it to getFloatingType and
        // getVersionName.
        activity = BaseApplication.getInstance().getActivity();
        PreferenceStore prefs = BaseApplication.getInstance().getDataManager();

        viewHolder.select(ResId.button_back).setClickListener(settingClickListener);
        viewHolder.select(ResId.setting_upgrade).setClickListener(settingClickListener);

        viewHolder.select(ResId.theme_hulk).setClickListener(settingClickListener);
        viewHolder.select(ResId.theme_stark).setClickListener(settingClickListener);
        viewHolder.select(ResId.theme_captain).setClickListener(settingClickListener);
        viewHolder.select(ResId.theme_natalia).setClickListener(settingClickListener);
        viewHolder.select(ResId.theme_thor).setClickListener(settingClickListener);

        // The options panel starts open only when the desktop window is enabled.
        boolean desktopSwitch = DesktopFloatManager.isEnabled();
        viewHolder.select(ResId.switch_float_desktop).setClickListener(desktopClickListener);
        viewHolder.select(ResId.switch_float_desktop).setChecked(desktopSwitch);
        ((ExpandableLayout) viewHolder.find(ResId.float_desktop).getView()).setExpanded(desktopSwitch);
        String desktopType = DesktopFloatManager.getFloatingType(activity);
        viewHolder.select(ResId.desktop_radio_cpu).setChecked(desktopType.equals("FLOATING_TYPE_CPU"));
        viewHolder.select(ResId.desktop_radio_bat).setChecked(desktopType.equals("FLOATING_TYPE_BAT"));
        viewHolder.select(ResId.desktop_radio_ram).setChecked(desktopType.equals("FLOATING_TYPE_RAM"));
        viewHolder.select(ResId.desktop_radio_cpu).setClickListener(desktopClickListener);
        viewHolder.select(ResId.desktop_radio_bat).setClickListener(desktopClickListener);
        viewHolder.select(ResId.desktop_radio_ram).setClickListener(desktopClickListener);
        viewHolder.select(ResId.check_bg_desktop).setClickListener(desktopClickListener);
        viewHolder.select(ResId.check_bg_desktop).setChecked(DesktopFloatManager.isTransparent());

        // Same setup as the desktop section, read from FloatingManager for the status-bar window.
        boolean statusSwitch = FloatingManager.isFloatingEnabled();
        viewHolder.select(ResId.switch_float_status).setClickListener(statusClickListener);
        viewHolder.select(ResId.switch_float_status).setChecked(statusSwitch);
        ((ExpandableLayout) viewHolder.find(ResId.float_status).getView()).setExpanded(statusSwitch);
        String statusType = FloatingManager.getFloatingType(activity);
        viewHolder.select(ResId.status_radio_cpu).setChecked(statusType.equals("FLOATING_TYPE_CPU"));
        viewHolder.select(ResId.status_radio_bat).setChecked(statusType.equals("FLOATING_TYPE_BAT"));
        viewHolder.select(ResId.status_radio_ram).setChecked(statusType.equals("FLOATING_TYPE_RAM"));
        viewHolder.select(ResId.status_radio_cpu).setClickListener(statusClickListener);
        viewHolder.select(ResId.status_radio_bat).setClickListener(statusClickListener);
        viewHolder.select(ResId.status_radio_ram).setClickListener(statusClickListener);
        viewHolder.select(ResId.check_bg_status).setClickListener(statusClickListener);
        viewHolder.select(ResId.check_bg_status).setChecked(FloatingManager.isFloatingTransparent());

        // The threshold labels and duration radios are set even when the warning is off; they are
        // only hidden inside the collapsed panel.
        boolean warningSwitch = TemperatureWarning.isWarningEnabled();
        viewHolder.select(ResId.switch_warning).setClickListener(warningClickListener);
        viewHolder.select(ResId.switch_warning).setChecked(warningSwitch);
        ((ExpandableLayout) viewHolder.find(ResId.warning_container).getView()).setExpanded(warningSwitch);
        viewHolder.find(ResId.threshold_cpu).setText(FormatUtils.formatTemperature(TemperatureWarning.getCpuThreshold()));
        viewHolder.find(ResId.threshold_bat).setText(FormatUtils.formatTemperature(TemperatureWarning.getBatThreshold()));
        viewHolder.find(ResId.threshold_cpu).setClickListener(warningClickListener);
        viewHolder.find(ResId.threshold_bat).setClickListener(warningClickListener);
        int duration = TemperatureWarning.getWarningDuration();
        // Durations are stored in milliseconds. 600000 and 900000 equal the 10 * 60 * 1000 and 15
        // * 60 * 1000 written by WarningOptionListener; any other stored value leaves all three
        // radios unchecked.
        viewHolder.find(ResId.radiao_5).setChecked(duration == 300000);
        viewHolder.find(ResId.radiao_10).setChecked(duration == 600000);
        viewHolder.find(ResId.radiao_15).setChecked(duration == 900000);
        viewHolder.find(ResId.radiao_5).setClickListener(warningClickListener);
        viewHolder.find(ResId.radiao_10).setClickListener(warningClickListener);
        viewHolder.find(ResId.radiao_15).setClickListener(warningClickListener);

        viewHolder.select(ResId.check_box_temp).setClickListener(settingClickListener);
        viewHolder.select(ResId.check_box_temp).setChecked(!(prefs.getBoolean("KEY_TEMP_CELSIUS", true)));
        viewHolder.select(ResId.check_box_notify).setClickListener(settingClickListener);
        viewHolder.select(ResId.check_box_notify).setChecked(prefs.isNotifyEnabled());

        viewHolder.select(ResId.setting_boost).setClickListener(settingClickListener);
        viewHolder.select(ResId.setting_whitelist).setClickListener(settingClickListener);
        viewHolder.select(ResId.setting_rate).setClickListener(settingClickListener);
        viewHolder.select(ResId.setting_apps).setClickListener(settingClickListener);

        // Shows the version name taken from the saved activity.
        viewHolder.select(ResId.about_version_code).setText(AppUtils.getVersionName(activity));

        // Registration comes last, after every control is set. greenrobot EventBus throws if the
        // same object registers twice, so unbind must run between two binds.
        EventBus.getDefault().register(this);
    }

    // Shows a dialog leading to the overlay permission screen when the permission is missing.
    private boolean checkOverlayPermission() {
        // Returns true at once when overlays may be drawn. Otherwise it shows the dialog and
        // returns false, so the caller unchecks the switch.
        boolean granted = true;
        if (! PermissionUtils.canDrawOverlays(activity)) {
            if (overlayDialog == null) {
                overlayDialog = new AlertDialogView(BaseApplication.getInstance().getActivity(), ResLayout.dialog_default, false);
                overlayDialog.setCanceledOnTouchOutside(false);
                overlayDialog.setContent(ResString.set_float_permission);
                overlayDialog.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == ResId.alert_button_positive) {
                            // The positive button opens PermissionActivity with the overlay
                            // settings action as permission_name. onEventMainThread waits for a
                            // PERMISSION_REQUEST event naming this same action.
                            Context context = viewHolder.getContext();
                            Intent intent = new Intent(context, PermissionActivity.class);
                            intent.putExtra("permission_name", Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            context.startActivity(intent);
                        }
                        // Every button closes the dialog, so any button other than the positive
                        // one only dismisses it.
                        overlayDialog.dismiss();
                    }
                });
            }
            overlayDialog.show();
            granted = false;
        }
        return granted;
    }

    // Turns the requested floating windows on once the overlay permission result arrives.
    public void onEventMainThread(EventBusHelper.EventMessage message) {
        // EventBus delivers this on the main thread, which the view changes below need. Every
        // EventMessage type arrives here, and only PERMISSION_REQUEST is handled.
        if (message.type == EventBusHelper.Type.PERMISSION_REQUEST) {
            // For this type the data must be a String holding the permission name.
            String permissionName = (String) message.data;
            if (permissionName.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                // Each window is enabled from the remembered request; only the permission name in
                // the event is checked.
                if (desktopEnabled) {
                    setDesktopFloatEnabled(true);
                }
                if (statusEnabled) {
                    setStatusFloatEnabled(true);
                }
            }
        }
    }
}
