/*
 * Helpers shared by the tests. start builds MainActivity from the launcher intent and records its
 * controller so that finish can destroy it after each test. idle and wait drain the main looper or
 * advance its clock. page selects a pager page and finds that fragment's card list. layout gives a
 * list a fixed, very tall size so every card is bound. card and text find a card by model type and
 * flatten its visible text for string assertions.
 */
package com.caldazo.avengers;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.avengers.activity.MainActivity;
import com.caldazo.avengers.adapter.CardAdapter;
import com.caldazo.avengers.model.MarvelModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher intent and finds the cards its pages show.
 */
public class Screens {

    // The screens started in this test; finish() destroys them, so none hears a later test's events.
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    public static MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start and resume; the idle that follows runs
        // the work those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    public static void finish() {
        for (ActivityController<MainActivity> controller : started) {
            // Each screen is paused, stopped and destroyed in order before the list is cleared.
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    public static void idle() {
        // Runs every task queued on the main looper up to the current clock, without advancing
        // time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Moves the clock on, so the managers on their own thread sample again.
    public static void wait(int millis) throws InterruptedException {
        // Advances in 500 ms slices and sleeps 20 ms after each so that background threads can
        // react; 2000 gives four slices, and anything under 500 advances nothing.
        for (int i = 0; i < millis / 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        // The final sleep and idle pick up results that background threads posted after the last
        // slice.
        Thread.sleep(100);
        idle();
    }

    // The card list of page 0 (CPU), 1 (RAM) or 2 (battery), with every card laid out.
    public static RecyclerView page(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        idle();
        // getItem is used only for its class, which is matched against the fragments actually
        // attached to the activity.
        Class<?> type = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getClass();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return layout((RecyclerView) fragment.getView().findViewById(R.id.card_list));
            }
        }
        // Returns null when no attached fragment has that class.
        return null;
    }

    public static RecyclerView layout(RecyclerView list) {
        // The exact 1080 × 40000 pixel size puts every card inside the bounds, so
        // findViewHolderForAdapterPosition finds a bound holder for each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    // The view of the first card of this type, or null.
    public static View card(RecyclerView list, MarvelModel.ModelType type) {
        CardAdapter adapter = (CardAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Returns the first match; a list without a card of this type gives null.
            if (adapter.getItem(i).type == type) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    // Every visible text under the view, joined by " | ".
    public static String text(View view) {
        StringBuilder line = new StringBuilder();
        texts(view, line);
        return line.toString();
    }

    private static void texts(View view, StringBuilder line) {
        // Invisible and gone subtrees are skipped, so the text holds only what the user sees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no separator, and newlines become spaces to keep the result on one
        // line; Buttons are TextViews, so labels such as "Grant" appear too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
