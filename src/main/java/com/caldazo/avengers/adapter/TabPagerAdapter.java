/*
 * Adds a per-page tab icon resource to FragmentPagerAdapter, which TabViewProvider reads to draw
 * and recolor tabs.
 */
package com.caldazo.avengers.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract int getTabIcon(int pos);
}
