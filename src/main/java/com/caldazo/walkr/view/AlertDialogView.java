/*
 * Wraps a title-less Dialog around an inflated layout. The setters look up optional views by fixed
 * ids (alert_content and the three alert_button ids) and skip any that the layout lacks. show and
 * dismiss pass straight to the dialog, so the caller owns its lifetime and calls dismiss from its
 * listener.
 */
package com.caldazo.walkr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.caldazo.avengers.R;

/**
 * A dialog (no title) showing the given layout. One listener gets the clicks of all its buttons;
 * the dialog never dismisses itself, the listener does.
 */
public class AlertDialogView {

    private Dialog dialog;
    private View contentView;

    public AlertDialogView(Context context, int layout) {
        this(context, layout, true);
    }

    public AlertDialogView(Context context, int layout, boolean cancelable) {
        dialog = new Dialog(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the layout root's layout_ attributes are dropped.
        contentView = LayoutInflater.from(context).inflate(layout, null);
        dialog.setContentView(contentView);
        dialog.setCancelable(cancelable);
    }

    public void setContent(int strRes) {
        TextView content = (TextView) contentView.findViewById(R.id.alert_content);
        if (content != null) {
            content.setText(strRes);
        }
    }

    public void setListener(View.OnClickListener listener) {
        // Whichever of the three buttons the layout has all share one listener, which tells them
        // apart by the clicked view's id.
        int[] buttons = {R.id.alert_button_positive, R.id.alert_button_negative, R.id.alert_button_never};
        for (int id : buttons) {
            View button = contentView.findViewById(id);
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
