/*
 * Prints each pager page's title, then one line per card with its model type and flattened visible
 * text. Screens is used to start the app and lay out each page. Nothing is asserted.
 */
package com.caldazo.avengers;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.caldazo.avengers.activity.MainActivity;
import com.caldazo.avengers.adapter.CardAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: opens the app from its launcher intent and prints what each page shows, card
 * by card.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Screens.start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            RecyclerView list = Screens.page(activity, page);
            System.out.println("== " + pager.getAdapter().getPageTitle(page));
            CardAdapter adapter = (CardAdapter) list.getAdapter();
            // Every position has a bound view holder because Screens.page lays the list out at
            // full height first.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                System.out.println("  " + adapter.getItem(i).type + ": "
                        + Screens.text(list.findViewHolderForAdapterPosition(i).itemView));
            }
        }
    }
}
