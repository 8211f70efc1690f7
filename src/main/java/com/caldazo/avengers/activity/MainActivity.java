/*
 * Builds the launcher screen. It applies the theme, claims the application's activity slot,
 * connects a three-page pager to the tab layout and attaches the menu presenter. Incoming intents
 * pick a page, both on first creation and when the running activity gets a new intent. Bus events
 * either recreate the whole screen or make the pager's fragments rebuild their views. onDestroy
 * undoes the bus registration, the presenter and the activity slot.
 */
package com.caldazo.avengers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.R;
import com.caldazo.avengers.adapter.TabPagerAdapter;
import com.caldazo.avengers.adapter.TabViewProvider;
import com.caldazo.avengers.fragment.BatteryFragment;
import com.caldazo.avengers.fragment.CpuFragment;
import com.caldazo.avengers.fragment.RamFragment;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.avengers.helper.WidgetUpdater;
import com.caldazo.avengers.presenter.MenuPresenter;
import com.caldazo.walkr.view.WalkrTabLayout;

import de.greenrobot.event.EventBus;

/**
 * The launcher screen: CPU, RAM and battery pages under a tab bar, with the menu below.
 */
public class MainActivity extends FragmentActivity {

    private ViewPager viewPager;
    private MenuPresenter menuPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so whatever theme it sets is in place before setContentView
        // inflates the layout.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Makes this screen the one reachable through the application. onDestroy clears the slot
        // only while it still points here.
        BaseApplication.getInstance().setActivity(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        WalkrTabLayout tabLayout = (WalkrTabLayout) findViewById(R.id.tab_layout);
        // The tab layout follows the pager, and each tab is built from the item_tab layout.
        tabLayout.setViewPager(viewPager, new TabViewProvider(viewPager, R.layout.item_tab));

        menuPresenter = new MenuPresenter(this);
        menuPresenter.attach(findViewById(R.id.menu_container), null);
        // Registered after the pager has its adapter, so an event delivered at once finds the page
        // fragments in the fragment manager.
        EventBus.getDefault().register(this);

        // A recreated activity keeps its page and does not count as a new start.
        if (savedInstanceState == null) {
            openPage(getIntent());
            WidgetUpdater.showRateDialogIfNeeded(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent, so a later read sees the action that was
        // just handled.
        setIntent(intent);
        openPage(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        menuPresenter.detach();
        // Another activity may have taken the slot since, so it is cleared only when it still
        // holds this one.
        if (BaseApplication.getInstance().getActivity() == this) {
            BaseApplication.getInstance().setActivity(null);
        }
        super.onDestroy();
    }

    // The temperature unit changed: the pages build their cards again, in the new unit. A new
    // theme recreates the screen, which keeps the settings screen open over it.
    public void onEventMainThread(EventBusHelper.EventMessage message) {
        if (message.type == EventBusHelper.Type.THEME_SWITCH) {
            recreate();
        } else if (message.type == EventBusHelper.Type.TEMP_SWITCH) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.getId() == R.id.view_pager) {
                    // Detaching and attaching in one transaction destroys and rebuilds each page's
                    // view but keeps the fragment instance. Matching the pager's container id
                    // leaves out fragments that are not pages.
                    transaction.detach(fragment).attach(fragment);
                }
            }
            // A main screen under another one may have saved its state already.
            transaction.commitAllowingStateLoss();
        }
    }

    // The widgets and the notification open a page by action.
    private void openPage(Intent intent) {
        String action = intent.getAction();
        if ("CPU_OPEN_MARVEL".equals(action)) {
            // Indices follow PageAdapter.getItem: 0 CPU, 1 RAM, 2 battery. Any other action, null
            // included, leaves the current page as it is.
            viewPager.setCurrentItem(0);
        } else if ("RAM_OPEN_MARVEL".equals(action)) {
            viewPager.setCurrentItem(1);
        } else if ("BAT_OPEN_MARVEL".equals(action)) {
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * titles and icons are parallel arrays indexed by page position, so both must keep the order
     * that getItem uses.
     */
    private class PageAdapter extends TabPagerAdapter {

        private final int[] titles = {R.string.tab_cpu, R.string.tab_ram, R.string.tab_bat};
        private final int[] icons = {R.drawable.tab_1_cpu, R.drawable.tab_1_ram, R.drawable.tab_1_bat};

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position past 1 gives the battery page, and getCount keeps positions within
            // 0..2.
            switch (position) {
                case 0:
                    return new CpuFragment();
                case 1:
                    return new RamFragment();
                default:
                    return new BatteryFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the outer activity's getString, so the title resource is resolved when the tab
            // asks for it.
            return getString(titles[position]);
        }

        @Override
        public int getTabIcon(int pos) {
            return icons[pos];
        }
    }
}
