/*
 * Puts a fragment on top of the activity's content in one back-stack transaction.
 */
package com.caldazo.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class FragmentUtils {

    // Shows the fragment over the whole activity content; back removes it.
    public static void showFragment(FragmentActivity activity, Fragment fragment, String tag) {
        // Using add rather than replace keeps the current content under the fragment. commit runs
        // asynchronously and throws if the activity has already saved its state.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
