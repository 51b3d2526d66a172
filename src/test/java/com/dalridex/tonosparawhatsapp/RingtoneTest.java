/*
 * Checks the long-press menu of Audio44083 with a test media store registered under the authority
 * "media", mounted external storage and a hosted SoundboardService. pick() long-presses a list
 * row, finds the context-menu entry by group id in the dialog Robolectric shows and clicks it.
 * setAs() then takes the SetRingtoneService intent the screen started, runs it on the test thread
 * and idles the main looper so its toast appears. The tests read the default sound URIs, the
 * stored media rows and the latest toast to see what was set.
 */
package com.dalridex.tonosparawhatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Long-pressing a sound on Audio44083 and picking a context menu entry, with SetRingtoneService run for real. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /**
     * Prefix of SetRingtoneService's broadcast actions; the failure test expects S + "ERROR".
     */
    private static final String S = "com.dalridex.tonosparawhatsapp.SetRingtoneService.";
    private static final String PATH = "Audio44083/playlist_368543_400249_44083";

    /** The device's media store: keeps the rows inserted into it. */
    public static class Media extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE); }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The first insert gives id 1, stored at list index 0, which row() maps back by
            // subtracting 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        /**
         * The projection and selection are not used; the cursor always has one DATA column with
         * one row, the stored file path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {row(uri).getAsString(MediaStore.MediaColumns.DATA)});
            return cursor;
        }
        /**
         * An id that does not match an inserted row throws IndexOutOfBoundsException.
         */
        private ContentValues row(Uri uri) { return rows.get((int) ContentUris.parseId(uri) - 1); }
    }

    private Application app;
    private Audio44083 activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered under "media" so MediaStore content URIs resolve to this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppStart.host(SoundboardService.class);
        activity = Robolectric.buildActivity(Audio44083.class).setup().get();
        // Cleared so getNextStartedService returns the intent caused by the menu pick, not those
        // from starting the screen.
        shadowOf(app).clearStartedServices();
    }

    /** Long-presses the row at position and picks the context menu entry of the given group. */
    private void pick(int position, int group) {
        activity.getListView().getChildAt(position).performLongClick();
        // Idled so the context-menu dialog the long press posts is showing before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Matches by group id rather than by position; throws AssertionError if no entry has that
        // group.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getGroupId() == group) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no item of group " + group);
    }

    /** Picks the entry and runs the SetRingtoneService intent the screen started. */
    private void setAs(int position, int group) {
        pick(position, group);
        Intent intent = shadowOf(app).getNextStartedService();
        // Run directly on the test thread so the media row and default URI exist before the
        // asserts.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void setsEachDefaultToAMediaStoreCopyOfTheSound() throws Exception {
        // Parallel arrays indexed by row i; menu group i + 1 sets ringtone, notification and alarm
        // for rows 0, 1 and 2.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        int[] names = {R.string.ringtone, R.string.notification_sound, R.string.alarm_sound};
        String[] files = {"zumbido.wav", "tono_retro.wav", "eco_digital.wav"};
        String[] titles = {"Zumbido", "Tono retro", "Eco digital"};
        for (int i = 0; i < 3; i++) {
            setAs(i, i + 1);
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            // The default URI points into the test store; the file at its DATA path must hold
            // exactly the asset's bytes, so a copy was written.
            try (Cursor row = app.getContentResolver().query(uri, null, null, null, null);
                    InputStream asset = app.getAssets().open(PATH + "/" + files[i])) {
                row.moveToFirst();
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(Paths.get(row.getString(0))));
            }
            assertEquals(app.getString(R.string.sound_set_as, titles[i], app.getString(names[i])),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withoutStorageOrAssetNothingIsSet() {
        // With storage unmounted, picking the ringtone entry only shows a toast and starts no
        // service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        pick(0, 1);
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Swaps in a one-track playlist whose asset cannot be opened; setting it as notification
        // must broadcast ERROR and leave no default notification URI.
        activity.playlist = new PlaylistExpander(activity).setPath(PATH).addTracks(new String[] {"perdido.wav"},
                new String[] {"Perdido"}, new String[] {""}, new String[] {"ASSET"}).build();
        setAs(0, 2);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(S + "ERROR", sent.get(sent.size() - 1).getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(app.getString(R.string.unable_to_set_sound_as, "Perdido",
                app.getString(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheSoundsName() {
        // Group 4 on row 3 shares the sound; the sent text is listening_to formatted with that
        // row's title.
        pick(3, 4);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(app.getString(R.string.listening_to, "Campana doble"), sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
