/*
 * Drives the saver on/off switch and the battery time labels. bind reads the stored saver flag,
 * draws the switch to match, reapplies that state through setSaverEnabled, fills the labels, and
 * then subscribes to battery updates and EventBus events. unbind drops both subscriptions. A tap
 * toggles the flag by the same path, but turning the saver on needs write-settings permission
 * first: without it, a dialog sends the user to PermissionActivity, and the PERMISSION_REQUEST
 * event that arrives later finishes the switch if pendingSave is still set. Two shared 300 ms
 * animators slide the switch knob, and taps are ignored while either one runs.
 */
package com.caldazo.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.helper.SettingsHelper;
import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.PermissionUtils;
import com.caldazo.avengers.view.FloatCircleView;
import com.caldazo.avengers.view.FloatRectView;
import com.caldazo.resources.R;
import com.caldazo.walkr.util.DimenUtils;
import com.caldazo.walkr.util.ViewAnimator;
import com.caldazo.walkr.view.AlertDialogView;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

public class BatterySaverPresenter extends BasePresenter {
    /**
     * onAnimator and offAnimator are both created on the first animateSwitch call and stay null
     * until then, which is why the click handler null-checks each before asking isRunning.
     */
    private ObjectAnimator onAnimator;
    private ObjectAnimator offAnimator;
    /**
     * Set in bind, and used by updateSwitchView and animateSwitch, so neither may run before bind
     * has captured it.
     */
    private View switchIconContainer;

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
        BaseApplication.getInstance().getBatteryManager().unregister(batteryListener);
    }

    @Override
    protected void bind(MarvelModel model) {
        switchIconContainer = viewFinder.find(R.id.switch_icon_container).getView();
        // Draws the switch in its final state with no animation, placing the knob directly at its
        // end position.
        updateSwitchView(SettingsHelper.isSaverOn());
        // This runs on every bind. It writes KEY_SAVER_SWITCH, posts SAVE_SWITCH, and either
        // restores or backs up settings according to the stored state.
        setSaverEnabled(SettingsHelper.isSaverOn());
        // model.batteryInfo only seeds the labels; later values come from batteryListener or from
        // BatteryManager.getBatteryInfo.
        updateBatteryInfo(model.batteryInfo);

        // With the saver off, setSaverEnabled(false) has just called restoreSettings, so
        // backupSettings runs after that restore.
        if (!SettingsHelper.isSaverOn()) {
            SettingsHelper.backupSettings();
        }

        viewFinder.find(R.id.switch_button).setOnClickListener(switchClickListener);
        // Both registrations come last, after the views are filled, and unbind undoes both, so
        // every bind needs a matching unbind.
        BaseApplication.getInstance().getBatteryManager().register(batteryListener);
        EventBus.getDefault().register(this);
    }

    /**
     * True when the latest tap asked to turn the saver on. It outlives the permission dialog so
     * that onEventMainThread can finish that request once the user returns.
     */
    private boolean pendingSave = false;

    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        // Built on the first tap that needs it and reused by later taps.
        private AlertDialogView permissionDialog;

        @Override
        public void onClick(View v) {
            // The target state is the inverse of the stored flag: a stored false gives pendingSave
            // true.
            pendingSave = !SettingsHelper.isSaverOn();

            // Permission is needed only to turn the saver on; turning it off goes ahead even
            // without the permission.
            if (!PermissionUtils.canWriteSettings(v.getContext()) && pendingSave) {
                if (permissionDialog == null) {
                    permissionDialog = new AlertDialogView(BaseApplication.getInstance().getActivity(), R.layout.dialog_default, false);
                    permissionDialog.setCanceledOnTouchOutside(false);
                    permissionDialog.setContent(R.string.bat_setting_permission);
                    permissionDialog.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.alert_button_positive) {
                                final Context ctx = viewFinder.getContext();
                                Intent permissionRequest = new Intent(ctx, PermissionActivity.class);
                                // The extra tells PermissionActivity which permission to request;
                                // onEventMainThread compares the PERMISSION_REQUEST data against
                                // the same action string.
                                permissionRequest.putExtra("permission_name", Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                ctx.startActivity(permissionRequest);
                            }
                            // Both buttons dismiss the dialog; only the positive one launches the
                            // request.
                            permissionDialog.dismiss();
                        }
                    });
                }
                permissionDialog.show();
                // Leaves all state unchanged; if permission is granted, the switch is applied
                // later from onEventMainThread.
                return;
            }
            // A tap during a running slide is dropped completely, so the flag is not toggled while
            // the knob is moving.
            if (onAnimator != null && onAnimator.isRunning()
                    || offAnimator != null && offAnimator.isRunning()) {
                return;
            }
            // updateSwitchView jumps the knob to its end position, setSaverEnabled stores the
            // flag, and the labels are refreshed with the new state; animateSwitch then replays
            // the slide from its start value, 0 when turning on or 52 dp when turning off.
            updateSwitchView(pendingSave);
            setSaverEnabled(pendingSave);
            updateBatteryInfo(BatteryManager.getBatteryInfo());
            animateSwitch(pendingSave);
        }
    };

    /**
     * Only updates are handled; removal events are ignored.
     */
    private BatteryManager.BatteryListener batteryListener = new BatteryManager.BatteryListener() {
        @Override
        public void onBatteryUpdate(MarvelModel.BatteryInfo info) {
            updateBatteryInfo(info);
        }

        @Override
        public void onBatteryRemove(MarvelModel.BatteryInfo info) {

        }
    };

    /**
     * Any of the three plugged types shows charge time; every other plugType value, unplugged
     * included, shows remaining time.
     */
    private void updateBatteryInfo(MarvelModel.BatteryInfo info) {
        // AC, USB and wireless plugs show charge time. Unplugged shows remaining time.
        if (info.plugType == android.os.BatteryManager.BATTERY_PLUGGED_AC
                || info.plugType == android.os.BatteryManager.BATTERY_PLUGGED_USB
                || info.plugType == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            viewFinder.findText(R.id.remaining_time).setText(FormatUtils.formatDuration(SettingsHelper.getChargeTime()));
            viewFinder.findText(R.id.remaining_title).setTextRes(R.string.bat_info_charge);
        } else {
            viewFinder.findText(R.id.remaining_time).setText(FormatUtils.formatDuration(SettingsHelper.getRemainTime()));
            viewFinder.findText(R.id.remaining_title).setTextRes(R.string.bat_info_remain);
        }
        // Saved time shows zero while the saver is off: with isSaverOn false, formatDuration
        // receives 0.
        viewFinder.findText(R.id.save_time).setText(FormatUtils.formatDuration(SettingsHelper.isSaverOn() ? SettingsHelper.getSaveTime() : 0));
    }

    /**
     * The flag is written before SAVE_SWITCH is posted, because subscribers such as
     * OffMarkPresenter read it back through SettingsHelper.isSaverOn.
     */
    private void setSaverEnabled(boolean enabled) {
        BaseApplication.getInstance().getDataManager().put("KEY_SAVER_SWITCH", enabled);
        EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.SAVE_SWITCH));

        if (!enabled) {
            // Turning the saver off also clears KEY_SAVER_RUNNING before restoreSettings is
            // called.
            BaseApplication.getInstance().getDataManager().put("KEY_SAVER_RUNNING", false);
            SettingsHelper.restoreSettings();
        } else {
            SettingsHelper.backupSettings();
            SettingsHelper.refreshSaverMode();
            SettingsHelper.refreshCustomMode();
        }
    }

    /**
     * 根据是否启用省电模式来更新 UI
     *
     * @param enabled 是否启用省电模式
     */
    private void updateSwitchView(boolean enabled) {
        FloatCircleView iconBg = (FloatCircleView) viewFinder.find(R.id.icon_bg).getView();
        FloatRectView switchBg = (FloatRectView) viewFinder.find(R.id.switch_bg).getView();
        Context ctx = rootView.getContext();

        if (enabled) {
            viewFinder.find(R.id.switch_icon).setImageResource(R.drawable.bat_bulb_on);
            // 52 dp is the knob's travel. It matches onAnimator's end value and offAnimator's
            // start value, so the static and animated positions line up.
            ViewAnimator.setTranslationX(switchIconContainer, DimenUtils.dpToPx(52f, rootView.getContext()));
            int accentColor = ThemeHelper.getPrimaryColor(rootView.getContext());
            // Passing one color three times makes the circle a single solid color.
            iconBg.setColors(accentColor, accentColor, accentColor);
            switchBg.setColors(ThemeHelper.getDarkColor(ctx), ThemeHelper.getTransColor(ctx));
        } else {
            viewFinder.find(R.id.switch_icon).setImageResource(R.drawable.bat_bulb_off);
            ViewAnimator.setTranslationX(switchIconContainer, 0f);
            int first = ContextCompat.getColor(ctx, R.color.grey_30);
            iconBg.setColors(first, first, first);
            switchBg.setColors(ContextCompat.getColor(ctx, R.color.grey_40),
                    ContextCompat.getColor(ctx, R.color.black_40_transparency));
        }
    }

    private void animateSwitch(boolean enabled) {
        if (onAnimator == null) {
            // Both animators are built once on switchIconContainer, with 52 dp converted to pixels
            // using the context at the first call.
            onAnimator = ObjectAnimator.ofFloat(switchIconContainer, "translationX", 0f, DimenUtils.dpToPx(52f, rootView.getContext()));
            onAnimator.setDuration(300);
            offAnimator = ObjectAnimator.ofFloat(switchIconContainer, "translationX", DimenUtils.dpToPx(52f, rootView.getContext()), 0f);
            offAnimator.setDuration(300);
        }

        // Needed because onEventMainThread calls animateSwitch without checking the animators
        // itself.
        if (onAnimator.isRunning() || offAnimator.isRunning()) {
            return;
        }

        if (enabled) {
            onAnimator.start();
        } else {
            offAnimator.start();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventBusHelper.EventMessage event) {
        // POWER_SETTING_CHANGE is posted by the mode presenters after a setting changes; the
        // labels then re-read fresh battery info and times.
        if (event.type == EventBusHelper.Type.POWER_SETTING_CHANGE) {
            updateBatteryInfo(BatteryManager.getBatteryInfo());
        }
        // The cast assumes every PERMISSION_REQUEST event carries a String in data.
        if (event.type == EventBusHelper.Type.PERMISSION_REQUEST
                && ((String) event.data).equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
            boolean enabled = SettingsHelper.isSaverOn();
            // 用户点击开关按钮进行权限申请，如果允许，则更新开关状态
            if (pendingSave && !enabled) {
                updateSwitchView(true);
                setSaverEnabled(true);
                updateBatteryInfo(BatteryManager.getBatteryInfo());
                animateSwitch(true);
            }
        }
    }
}
