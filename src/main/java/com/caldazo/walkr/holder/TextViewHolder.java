/*
 * Wraps a root view so callers look up descendants by id and get back an Element, which casts the
 * found view to whatever widget type each setter needs. Every lookup alias reaches find, which
 * calls findViewById again each time and caches nothing. Every setter alias reaches one base
 * setter on Element. A missing id yields an Element around null, so its setters throw
 * NullPointerException, and a view of the wrong type makes the cast throw ClassCastException.
 */
package com.caldazo.walkr.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Finds views under a root and sets them. The lookup and setter names are aliases kept for the
 * callers that use them; each delegates to one implementation.
 */
public class TextViewHolder {
    /**
     * Only the root is held. Found views are not kept, so each lookup reflects the current view
     * tree.
     */
    private View root;

    public TextViewHolder(View root) {
        this.root = root;
    }

    public Element find(int id) {
        // findViewById also matches the root itself when the root's id equals the argument.
        return new Element(root.findViewById(id));
    }

    public Element id(int id) {
        return find(id);
    }

    public Element select(int id) {
        return find(id);
    }

    public Element findView(int id) {
        return find(id);
    }

    public Element findText(int id) {
        return find(id);
    }

    public Context getContext() {
        return root.getContext();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // Sets the listener on the root, not on a found child, so it receives taps in the root
        // that no child consumes.
        root.setOnClickListener(listener);
    }

    /**
     * One found view. The text setters need a TextView, the image setters an ImageView, the check
     * setters a CompoundButton and progress a ProgressBar.
     */
    public static class Element {
        private View view;

        Element(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        /**
         * Throws ClassCastException when the found view is not a ViewGroup.
         */
        public ViewGroup getGroup() {
            return (ViewGroup) view;
        }

        public void text(CharSequence text) {
            ((TextView) view).setText(text);
        }

        public void setText(CharSequence text) {
            text(text);
        }

        public void setContentText(CharSequence text) {
            text(text);
        }

        /**
         * resId must be a string resource; setText(int) loads it from the view's resources.
         */
        public void textRes(int resId) {
            ((TextView) view).setText(resId);
        }

        public void setTextRes(int resId) {
            textRes(resId);
        }

        public void image(Drawable drawable) {
            ((ImageView) view).setImageDrawable(drawable);
        }

        public void setImage(Drawable drawable) {
            image(drawable);
        }

        /**
         * setImageResource loads and decodes the drawable on the calling thread.
         */
        public void imageRes(int resId) {
            ((ImageView) view).setImageResource(resId);
        }

        public void setImageRes(int resId) {
            imageRes(resId);
        }

        public void setImageResource(int resId) {
            imageRes(resId);
        }

        /**
         * Same as imageRes: only the ImageView's image changes.
         */
        public void setStateRes(int resId) {
            imageRes(resId);
        }

        public void checked(boolean checked) {
            ((CompoundButton) view).setChecked(checked);
        }

        public void setChecked(boolean checked) {
            checked(checked);
        }

        public void clicked(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }

        public void click(View.OnClickListener listener) {
            clicked(listener);
        }

        public void setClickListener(View.OnClickListener listener) {
            clicked(listener);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            clicked(listener);
        }

        /**
         * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
         */
        public void visibility(int visibility) {
            view.setVisibility(visibility);
        }

        public void setVisibility(int visibility) {
            visibility(visibility);
        }

        public void visible() {
            visibility(View.VISIBLE);
        }

        /**
         * The ProgressBar clamps the value to its own 0..max range.
         */
        public void progress(int progress) {
            ((ProgressBar) view).setProgress(progress);
        }
    }
}
