/*
 * Connects the app's screens through action-bar list navigation: a position in the
 * navigation_titles array and the same position in SCREENS name one screen. Activities call
 * setupActionBar and setupListNavigation while creating, updateActionBar when starting, and
 * handleOptionsItem for menu taps. getScreenIndex and getScreenTitle map between a class's simple
 * name, its index and its title.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

public final class ActionBarHelper {
    /**
     * Simple class names in navigation order; entry i is launched when title i is picked, so this
     * array and navigation_titles must stay the same length and order.
     */
    private static final String[] SCREENS = {"Audio44073", "Audio44075", "Audio44076", "Audio44077", "Audio44079", "Audio44083"};

    public static void setupListNavigation(final Activity activity, ActionBar actionBar, final int idx) {
        final String[] titles = activity.getResources().getStringArray(R.array.navigation_titles);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(), R.layout.sherlock_spinner_item, titles);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                // Picking the current screen does nothing, which also keeps the
                // setSelectedNavigationItem call below from relaunching the screen that is already
                // open.
                if(position != idx) {
                    ActivityLauncher.launchActivityByName(activity, SCREENS[position], titles[position]);
                }
                return true;
            }
        });
        actionBar.setSelectedNavigationItem(idx);
    }

    public static void updateActionBar(ActionBar actionBar, int idx) {
        actionBar.setSelectedNavigationItem(idx);
    }

    public static void setupActionBar(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static String getScreenTitle(Context context, int idx) {
        String[] titles = context.getResources().getStringArray(R.array.navigation_titles);
        // An unknown index, such as -1 from getScreenIndex, gives an empty title instead of an
        // exception.
        if(idx < 0 || idx >= titles.length) {
            return "";
        }
        return titles[idx];
    }

    public static int getScreenIndex(Activity activity) {
        String name = activity.getClass().getSimpleName();
        for(int index = 0; index < SCREENS.length; index = index + 1) {
            if(SCREENS[index].equals(name)) {
                return index;
            }
        }
        // -1 means the class is not listed in SCREENS.
        return -1;
    }

    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == R.id.about) {
            activity.showDialog(0);
            return true;
        }

        // Up goes to the declared parent activity with FLAG_ACTIVITY_CLEAR_TOP; with no parent,
        // false lets the caller's own handling run.
        if(itemId == android.R.id.home) {
            Intent parentIntent = NavUtils.getParentActivityIntent(activity);
            if(parentIntent != null) {
                parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLauncher.startIntentActivity(activity, parentIntent);
                return true;
            }
        }
        return false;
    }
}
