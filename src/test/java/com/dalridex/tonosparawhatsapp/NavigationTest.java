/*
 * Drives the app's six Audio screens under Robolectric to check action-bar navigation, the about
 * dialog and the interstitial ad shown between screens. A shadow replaces InterstitialAd so the
 * test decides when an ad loads, closes or fails. The app's listener and the last ad that called
 * loadAd are kept in static fields, and the helper loadAd() marks that ad loaded and fires
 * onAdLoaded. Before each test, setUp clears LifecycleHelper's static adManager by reflection and
 * gives every media source a 1000 ms length. Each test then picks list entries and reads the
 * started activity or service intents back from the shadows, running service intents by hand.
 */
package com.dalridex.tonosparawhatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar.OnNavigationListener;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.lang.reflect.Field;

/** The action bar's screen list, the about dialog, and the interstitial shown between screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NavigationTest.ShadowInterstitialAd.class)
public class NavigationTest {
    /**
     * Prefix of the service actions checked in handle; for example, the suffix "PLAY" gives
     * com.dalridex.tonosparawhatsapp.audio.action.PLAY.
     */
    private static final String ACTION = "com.dalridex.tonosparawhatsapp.audio.action.";
    /**
     * Position i must match action-bar list index i: picking index i is expected to start
     * SCREENS[i].
     */
    private static final Class<?>[] SCREENS = {Audio44073.class, Audio44075.class, Audio44076.class,
            Audio44077.class, Audio44079.class, Audio44083.class};
    /**
     * Parallel to SCREENS, so TITLES[i] holds the row titles that check compares with the list of
     * SCREENS[i].
     */
    private static final int[] TITLES = {R.array.Audio44073_track_titles, R.array.Audio44075_track_titles,
            R.array.Audio44076_track_titles, R.array.Audio44077_track_titles, R.array.Audio44079_track_titles,
            R.array.Audio44083_track_titles};

    /** The ad SDK as the host would run it: it keeps the app's listener and the ad last asked for, and says whether an ad is loaded. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Static so the test helpers reach the listener without holding the ad object; each
         * setAdListener call replaces the one kept.
         */
        static AdListener listener;
        /**
         * The ad whose loadAd ran last; the helper loadAd() clears it, so a second load needs a
         * new request from the app.
         */
        static ShadowInterstitialAd requested;
        /**
         * Per ad and false until the test's loadAd() sets it, so isLoaded stays false for any ad
         * the test never loads.
         */
        private boolean loaded;

        @Implementation
        protected void setAdListener(AdListener adListener) {
            listener = adListener;
        }

        /**
         * Only records which ad asked; nothing loads until the test calls loadAd().
         */
        @Implementation
        protected void loadAd(AdRequest adRequest) {
            requested = this;
        }

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test is a new run of the app: its ad managers are made again when the first screen starts. */
    @Before
    public void setUp() throws Exception {
        // The field is static, so set() takes a null instance; nulling it makes the next
        // AppStart.launch build a new ad manager instead of keeping one from an earlier test.
        Field adManager = LifecycleHelper.class.getDeclaredField("adManager");
        adManager.setAccessible(true);
        adManager.set(null, null);
        // MediaInfo(1000, 0) gives every source a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
    }

    /** The SDK loads the ad the app asked for last. */
    private static void loadAd() {
        assertNotNull("no ad asked for", ShadowInterstitialAd.requested);
        // The flag is set before onAdLoaded fires, so isLoaded already reports true during the
        // callback.
        ShadowInterstitialAd.requested.loaded = true;
        ShadowInterstitialAd.requested = null;
        ShadowInterstitialAd.listener.onAdLoaded();
    }

    /** ABS's wrapper is what the platform action bar calls when a list item is picked. */
    private static void pick(SherlockListActivity screen, int index) {
        ((OnNavigationListener) screen.getSupportActionBar()).onNavigationItemSelected(index, index);
    }

    /**
     * Asserts that the screen shows index as its list selection, shows the rows of TITLES[index]
     * and has a background drawable, and that its about item opens the dialog with the formatted
     * title and version.
     */
    private void check(SherlockListActivity screen, int index) {
        assertEquals(index, screen.getSupportActionBar().getSelectedNavigationIndex());
        assertArrayEquals(app.getResources().getStringArray(TITLES[index]), AppStart.rows(screen));
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.about)));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.about_dialog_title, app.getString(R.string.app_name)),
                shadowOf(about).getTitle().toString());
        assertEquals(app.getString(R.string.about_dialog_app_version, "1.0"),
                ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        // Dismissed so the next screen's about dialog is the one getLatestAlertDialog returns.
        about.dismiss();
    }

    @Test
    public void eachScreenIsReachedFromTheActionBarList() throws Exception {
        SherlockListActivity screen = AppStart.launch();
        assertTrue(screen instanceof Audio44073);
        check(screen, 0);
        // Starts at 1 because screen 0 is the launched one and was checked above.
        for (int i = 1; i < SCREENS.length; i++) {
            // No ad has loaded in this test, so each pick is expected to start the next screen
            // straight away.
            pick(screen, i);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            // The screen is built from the very intent that was started, so its flags and extras
            // reach it; setup runs it through to resumed.
            screen = (SherlockListActivity) Robolectric.buildActivity(SCREENS[i].asSubclass(
                    SherlockListActivity.class), next).setup().get();
            check(screen, i);
        }
        // Picking the entry already selected on the last screen must start nothing.
        pick(screen, SCREENS.length - 1);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Class name of the next activity the screen started; throws NullPointerException if it
     * started none.
     */
    private static String started(SherlockListActivity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Asserts that the intent carries ACTION plus action and targets AudioService, runs it with
     * flags 0 and startId 2, then idles the main looper so work the command posted is done.
     */
    private static void handle(AudioService audio, Intent intent, String action) {
        assertEquals(ACTION + action, intent.getAction());
        assertEquals(AudioService.class.getName(), intent.getComponent().getClassName());
        audio.onStartCommand(intent, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aClosedInterstitialResumesOnlyTheSoundPausedForIt() throws Exception {
        SherlockListActivity screen = AppStart.launch();
        // Built apart from the screen, so the service intents the app starts are routed to it by
        // hand in handle.
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        audio.setPlaylist(new PlaylistExpander(app).setPath("Audio44079/playlist_368543_400249_44079")
                .setTracks(app, R.array.Audio44079_track_files, R.array.Audio44079_track_titles,
                        R.array.Audio44079_track_descriptions, R.array.Audio44079_track_types)
                .setExpandPolicy(ExpandPolicy.AUTOMATIC).build());
        // Track 1 is played so the resume after the ad can be checked to keep index 1, not restart
        // at 0.
        handle(audio, new Intent(audio.getPlayAction(), null, app, AudioService.class).putExtra(
                "com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX", 1), "PLAY");
        assertTrue(audio.isPlaying());
        // Cleared so the next getNextStartedService call returns only intents caused by the ad.
        shadowOf(app).clearStartedServices();

        // With an ad loaded, picking index 4 shows the ad instead of navigating: no activity
        // starts yet, and PAUSE_IF_PLAYING goes to the service.
        loadAd();
        pick(screen, 4);
        assertNull(shadowOf(screen).getNextStartedActivity());
        handle(audio, shadowOf(app).getNextStartedService(), "PAUSE_IF_PLAYING");
        assertTrue(audio.isPaused());
        // Closing the ad sends PLAY_IF_PAUSED, which resumes track 1, and only then starts
        // Audio44079.
        ShadowInterstitialAd.listener.onAdClosed();
        handle(audio, shadowOf(app).getNextStartedService(), "PLAY_IF_PAUSED");
        assertTrue(audio.isPlaying());
        assertEquals(1, audio.getPlaylist().getCurrentIndex());
        assertEquals(Audio44079.class.getName(), started(screen));

        // Here the user pauses first, so the ad's PAUSE_IF_PLAYING finds nothing playing and
        // closing the ad must send no resume.
        handle(audio, new Intent(audio.getPauseAction(), null, app, AudioService.class), "PAUSE");
        loadAd();
        pick(screen, 2);
        handle(audio, shadowOf(app).getNextStartedService(), "PAUSE_IF_PLAYING");
        ShadowInterstitialAd.listener.onAdClosed();
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(audio.isPaused());
        assertEquals(Audio44076.class.getName(), started(screen));
    }

    @Test
    public void anInterstitialThatFailsToLoadLeavesTheScreenAsItWas() throws Exception {
        SherlockListActivity screen = AppStart.launch();
        shadowOf(app).clearStartedServices();
        // Launching the first screen already asked for an ad; clearing the record lets the
        // assertion below show that the failure does not ask again.
        assertNotNull(ShadowInterstitialAd.requested);
        ShadowInterstitialAd.requested = null;
        // The error code 3 is passed to the listener as given.
        ShadowInterstitialAd.listener.onAdFailedToLoad(3);
        assertNull(ShadowInterstitialAd.requested);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // With no ad loaded, picks navigate at once and send no pause intent to the audio service.
        pick(screen, 1);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Audio44075.class.getName(), started(screen));
        pick(screen, 5);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Audio44083.class.getName(), started(screen));
    }
}
