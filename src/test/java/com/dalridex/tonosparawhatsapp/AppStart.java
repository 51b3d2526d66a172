/*
 * Under Robolectric, registers real service binders for bindService, resolves the launcher
 * activity from the manifest, and runs it through setup. It then reads the action bar title and
 * the title text of every list row. launch must call host first, so the activity's service
 * bindings find these binders.
 */
package com.dalridex.tonosparawhatsapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does, through its launcher activity, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** The host hands the real binders of the player and of the audio cache to the screens, as a device would. */
    static <T extends AudioService> T host(Class<T> type) {
        // The cache binder is keyed by an explicit intent and the requested service's binder by
        // its component name; each call builds a new cache service.
        Application app = RuntimeEnvironment.getApplication();
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        T service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(null));
        return service;
    }

    static SherlockListActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Services are hosted before the activity is built, because setup runs the activity's
        // create and resume callbacks at once.
        host(SoundboardService.class);
        host(AudioService.class);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolution uses the package's MAIN/LAUNCHER intent, so whichever activity the manifest
        // marks as launcher is started; if there is none, the assert fails.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher activity", info);
        intent.setClassName(app, info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // The cast requires the launcher activity to be a SherlockListActivity, which title and
        // rows rely on.
        return (SherlockListActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    static String title(SherlockListActivity activity) {
        // A negative selected navigation index falls back to the action bar's plain title.
        int index = activity.getSupportActionBar().getSelectedNavigationIndex();
        return index >= 0 ? ActionBarHelper.getScreenTitle(activity, index)
                : String.valueOf(activity.getSupportActionBar().getTitle());
    }

    static String[] rows(SherlockListActivity activity) {
        ListView list = activity.getListView();
        ListAdapter adapter = activity.getListAdapter();
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each row view is built fresh, with no recycled view, and read through its title_text
            // view.
            View row = adapter.getView(i, null, list);
            rows[i] = ((TextView) row.findViewById(R.id.title_text)).getText().toString();
        }
        return rows;
    }

    @Test
    public void start() throws Exception {
        SherlockListActivity activity = launch();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + title(activity));
        for (String row : rows(activity)) {
            System.out.println("  " + row);
        }
        assertTrue(rows(activity).length > 0);
    }
}
