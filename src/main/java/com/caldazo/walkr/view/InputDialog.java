/*
 * Wraps a title-less Dialog around a layout that must contain input_edit, input_title and both
 * input buttons. The text field is looked up once in the constructor and kept, while the title and
 * buttons are looked up on each call. If any of them is missing from the layout, the matching
 * method throws NullPointerException.
 */
package com.caldazo.walkr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.caldazo.avengers.R;

/**
 * A dialog (no title bar) with a title, one text field and two buttons; one listener gets the
 * clicks of both buttons; it, not the dialog, dismisses it.
 */
public class InputDialog {

    private Dialog dialog;
    private View contentView;
    private EditText editText;

    public InputDialog(Context context, int layout) {
        dialog = new Dialog(context);
        // Must come before setContentView, which fixes the window's features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(layout, null);
        dialog.setContentView(contentView);
        editText = (EditText) contentView.findViewById(R.id.input_edit);
    }

    public void setTitle(int strRes) {
        ((TextView) contentView.findViewById(R.id.input_title)).setText(strRes);
    }

    public void setInputType(int inputType) {
        // Takes InputType flags such as TYPE_CLASS_NUMBER. They change both the keyboard shown and
        // what the field accepts.
        editText.setInputType(inputType);
    }

    public void setListener(View.OnClickListener listener) {
        // Both buttons share the listener, which tells them apart by the clicked view's id.
        contentView.findViewById(R.id.input_button_positive).setOnClickListener(listener);
        contentView.findViewById(R.id.input_button_negative).setOnClickListener(listener);
    }

    public void setText(String text) {
        editText.setText(text);
        // the cursor goes after the text
        editText.setSelection(editText.length());
    }

    public String getText() {
        // Returns the text exactly as typed, without trimming.
        return editText.getText().toString();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
