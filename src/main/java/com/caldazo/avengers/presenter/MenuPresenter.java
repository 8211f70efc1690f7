/*
 * Wires the four menu entries to two click listeners: settings, shop and feedback share one, and
 * upgrade has its own. Each listener builds its dialog lazily and keeps it in a field for reuse.
 * It also registers itself as that dialog's listener, so the dialog's button clicks come back into
 * the same onClick and are told apart by view id. The activity given to the constructor supplies
 * the fragment manager, the dialog context and the market calls.
 */
package com.caldazo.avengers.presenter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.fragment.SettingFragment;
import com.caldazo.avengers.fragment.ShopFragment;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.common.util.FragmentUtils;
import com.caldazo.common.market.MarketUtils;
import com.caldazo.res.R;
import com.caldazo.walkr.view.AlertDialogView;

public class MenuPresenter extends BasePresenter {

    private FragmentActivity activity;
    public MenuPresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void bind(final MarvelModel model) {
        holder.find(R.id.menu_setting).setClickListener(menuClickListener);
        holder.find(R.id.menu_shop).setClickListener(menuClickListener);
        holder.find(R.id.menu_feedback).setClickListener(menuClickListener);
        holder.find(R.id.menu_upgrade).setClickListener(upgradeClickListener);
    }

    /**
     * Handles the three menu items and the rate dialog's buttons; the button branches act on the
     * dialog that the feedback branch built.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        private AlertDialogView dialog;

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.menu_shop) {
                // Added over android.R.id.content and pushed on the back stack, so Back pops the
                // shop instead of leaving the activity.
                activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShopFragment()).addToBackStack("GooglePlayFragment").commit();
            } else if (v.getId() == R.id.menu_feedback) {
                // Built once and then reused, so its content and listener are set only on the
                // first click.
                if (dialog == null) {
                    dialog = new AlertDialogView(activity, R.layout.dialog_rate, false);
                    dialog.setContent(R.string.content_rate);
                    dialog.setListener(this);
                }
                dialog.show();
            } else if (v.getId() == R.id.alert_button_positive) {
                MarketUtils.openAppPage(activity, activity.getPackageName());
                dialog.dismiss();
            } else if (v.getId() == R.id.alert_button_negative) {
                dialog.dismiss();
            } else if (v.getId() == R.id.alert_button_never) {
                // As in the start prompt, Never turns that prompt off for good.
                BaseApplication.getInstance().getDataManager().put("KEY_RATE_ENABLE", false);
                dialog.dismiss();
            } else if (v.getId() == R.id.menu_setting) {
                SettingFragment fragment = new SettingFragment();
                String pkgName = BaseApplication.getInstance().getPackageName();
                // Only these three package names get the extra settings; any other package shows
                // the plain settings fragment.
                if(pkgName.equals("com.caldazo.marvel") || pkgName.equals("com.caldazo.thor") || pkgName.equals("com.sjqlws.clxns")) {
                    fragment.showExtraSettings();
                }
                FragmentUtils.showFragment(activity, fragment, "Setting");
            }
        }

    };

    private View.OnClickListener upgradeClickListener = new View.OnClickListener() {

        private AlertDialogView dialog;

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.menu_upgrade) {
                if (dialog == null) {
                    dialog = new AlertDialogView(activity, R.layout.dialog_upgrade, false);
                    // Tapping outside won't close it; only the two buttons dismiss it.
                    dialog.setCanceledOnTouchOutside(false);
                    // The upgrade text is read once, when the dialog is first built, and kept for
                    // later shows.
                    dialog.setContent(AppUtils.getUpgradeContent());
                    dialog.setListener(this);
                }
                dialog.show();
            } else if (v.getId() == R.id.alert_button_positive) {
                // Unlike the rate dialog, this opens the market page of the package from AppUtils,
                // not this app's own.
                MarketUtils.openAppPage(activity, AppUtils.getUpgradePackage());
                dialog.dismiss();
            } else if (v.getId() == R.id.alert_button_negative) {
                dialog.dismiss();
            }
        }

    };

}
