/*
 * Shows a dialog inflated from dialog_ultimate whenever the bound item is tapped. The dialog is
 * built once and reused, and it closes only through its buttons.
 */
package com.caldazo.avengers.presenter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.common.market.MarketUtils;
import com.caldazo.resources.R;
import com.caldazo.walkr.view.AlertDialogView;

/**
 * A tap on the item opens a dialog. Its positive button passes a package name to
 * MarketUtils.openAppPage.
 */
public class UltimateDialogPresenter extends BasePresenter {
    @Override
    protected void bind(MarvelModel data) {
        // The listener is set on viewFinder itself rather than on a child view found through it.
        viewFinder.setOnClickListener(showDialogClickListener);
    }

    /**
     * Null until the first tap; the same instance is shown on every later tap.
     */
    private AlertDialogView dialog;
    private View.OnClickListener showDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog == null) {
                FragmentActivity activity = BaseApplication.getInstance().getActivity();
                dialog = new AlertDialogView(activity, R.layout.dialog_ultimate, false);
                // Touches outside the dialog do not dismiss it, so only a button click can close
                // it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setListener(dialogClickListener);
            }
            dialog.show();
        }
    };

    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.alert_button_positive) {
                FragmentActivity activity = BaseApplication.getInstance().getActivity();
                MarketUtils.openAppPage(activity, "com.example.marvel");
            } else if (id != R.id.alert_button_negative) {
                return;
            }
            dialog.dismiss();
        }
    };
}
