/*
 * Builds and colors the tab views of a WalkrTabLayout from the ViewPager it is given. It reads
 * each tab's icon and title from the pager's adapter, which it casts to TabPagerAdapter.
 * createTabView draws each tab's icon in grey. onTabSelected later repaints every tab, giving the
 * selected one the theme's primary color.
 */
package com.caldazo.avengers.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.res.R;
import com.caldazo.walkr.util.DimenUtils;
import com.caldazo.walkr.view.ThemeButton;
import com.caldazo.walkr.view.WalkrTabLayout;

public class TabViewProvider implements WalkrTabLayout.TabProvider {

    private ViewPager viewPager;
    /**
     * Layout inflated once per tab; it may contain a tab_icon, a tab_title, both or neither.
     */
    private int layoutId;

    public TabViewProvider(ViewPager viewPager, int layoutId) {
        this.viewPager = viewPager;
        this.layoutId = layoutId;
    }

    @Override
    public View createTabView(int position, ViewGroup parent) {
        View view = DimenUtils.inflate(parent, layoutId);
        // A pager adapter of another class makes this cast throw. A null adapter passes the cast,
        // and the checks below then skip filling the tab.
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        ThemeButton iconView = (ThemeButton) view.findViewById(R.id.tab_icon);
        if (iconView != null && adapter != null) {
            // New tabs start grey; only onTabSelected applies the primary color.
            iconView.setIcon(adapter.getTabIcon(position), ContextCompat.getColor(iconView.getContext(), R.color.grey_40));
        }
        TextView titleView = (TextView) view.findViewById(R.id.tab_title);
        if (titleView != null && adapter != null) {
            titleView.setText(adapter.getPageTitle(position));
        }
        return view;
    }

    @Override
    public void onTabScrolled(int position, float offsetPixels, ViewGroup parent) {

    }

    // highlights the selected tab and greys out the others
    @Override
    public void onTabSelected(int position, ViewGroup parent) {
        // Unlike createTabView, this assumes the pager already has an adapter, because getCount is
        // called on it below.
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        Context context = parent.getContext();
        int color = ThemeHelper.getPrimaryColor(context);
        int grey = ContextCompat.getColor(context, R.color.grey_40);
        // Uses child index i as tab index i, so parent must hold one child per page, in page
        // order.
        for (int i = 0; i < adapter.getCount(); i++) {
            ThemeButton iconView = (ThemeButton) parent.getChildAt(i).findViewById(R.id.tab_icon);
            TextView titleView = (TextView) parent.getChildAt(i).findViewById(R.id.tab_title);
            if (i == position) {
                if (iconView != null) {
                    // The icon is set again with the new color, since setIcon takes the resource
                    // and its color together.
                    iconView.setIcon(adapter.getTabIcon(i), color);
                }
                if (titleView != null) {
                    titleView.setTextColor(color);
                }
            } else {
                if (iconView != null) {
                    iconView.setIcon(adapter.getTabIcon(i), grey);
                }
                if (titleView != null) {
                    titleView.setTextColor(grey);
                }
            }
        }
    }
}
