/*
 * Shows a single fragment, chosen by class name, in the content view. It uses the same theme step
 * and the same activity slot rules as the main screen.
 */
package com.caldazo.avengers.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.ThemeHelper;

/**
 * Hosts the fragment whose class name comes in the "fragment_name" extra, in the current theme.
 */
public class ThemeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the fragment's views inflate in the chosen theme.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Started from a widget there may be no main screen, and presenters need an activity.
        if (BaseApplication.getInstance().getActivity() == null) {
            BaseApplication.getInstance().setActivity(this);
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // Fragment.instantiate builds the named class through its no-argument constructor, so
            // the extra must name a Fragment subclass.
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment_name"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the slot only if this activity still holds it, leaving a main screen's
        // registration alone.
        if (BaseApplication.getInstance().getActivity() == this) {
            BaseApplication.getInstance().setActivity(null);
        }
        super.onDestroy();
    }
}
