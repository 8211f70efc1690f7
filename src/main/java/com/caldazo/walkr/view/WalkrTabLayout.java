/*
 * Builds one equally wide tab per ViewPager page and keeps the tabs in step with the pager.
 * Clicking a tab moves the pager to that page. Pager scrolls and selections go to the provider,
 * which restyles the tabs through this layout. The provider is called once more at the end, so the
 * tabs match the current page before any swipe.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of tabs, one per page of a ViewPager. The provider makes the tab views and styles them as
 * the pages scroll and change.
 */
public class WalkrTabLayout extends LinearLayout {

    public interface TabProvider {
        View createTabView(int position, ViewGroup parent);

        void onTabScrolled(int position, float offsetPixels, ViewGroup parent);

        // parent holds the tab views as children 0..count-1, in page order
        void onTabSelected(int position, ViewGroup parent);
    }

    public WalkrTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final ViewPager viewPager, final TabProvider provider) {
        // With no adapter the count is 0, so no tabs are added, but the listener and the first
        // selection call still run.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View tab = provider.createTabView(i, this);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly, so four tabs each take a quarter of it.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes the pixel offset widened to float, not the 0 to 1 fraction.
                provider.onTabScrolled(position, positionOffsetPixels, WalkrTabLayout.this);
            }

            @Override
            public void onPageSelected(int position) {
                provider.onTabSelected(position, WalkrTabLayout.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        provider.onTabSelected(viewPager.getCurrentItem(), this);
    }
}
