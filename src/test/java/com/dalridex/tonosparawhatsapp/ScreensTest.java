/*
 * Exercises every screen as a user would under Robolectric, with each media source reporting 500
 * ms. start() hosts an AudioService through AppStart (the plain one for Audio44079,
 * SoundboardService for the others) and builds the screen. It checks by reflection that the
 * screen's audioService field is that hosted instance, drains started services up to the
 * AudioCacheLoader request to check its file name, and counts adapter change notifications.
 * Screens only send intents, so every UI action here is followed by send(), which finds the next
 * intent with the wanted action and runs it with onStartCommand on the screen's service, then
 * idles the main looper.
 */
package com.dalridex.tonosparawhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** Each screen tapped as a user would, its PLAY intent run by the service its connection bound. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Controller of the last screen started, used to tear it down or recreate it.
     */
    private ActivityController<? extends SherlockListActivity> shown;
    /**
     * Counted by the observer start() registers; reset before each screen.
     */
    private int listChanges;

    @Before
    public void setUp() {
        // 500 ms with no preparation delay; the seek bar's maximum is checked against this length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
    }

    /** Starts the screen on a hosted service; its cache connection asks for its cache file. */
    private SherlockListActivity start(Class<?> type) throws Exception {
        Class<? extends AudioService> host = type == Audio44079.class ? AudioService.class : SoundboardService.class;
        AudioService service = AppStart.host(host);
        shown = Robolectric.buildActivity(type.asSubclass(SherlockListActivity.class)).setup();
        SherlockListActivity screen = shown.get();
        // The field is read without setAccessible, so it must be accessible from this package; the
        // screen's simple name labels a failure.
        assertSame(type.getSimpleName(), service, type.getDeclaredField("audioService").get(screen));
        Intent load;
        // Skips the other started services; if no AudioCacheLoader intent was started, load
        // becomes null and the loop throws NullPointerException.
        do {
            load = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!AudioCacheLoader.class.getName().equals(load.getComponent().getClassName()));
        // The cache file name is the screen's simple name plus "_cache.dat", for example
        // Audio44079_cache.dat.
        assertEquals(type.getSimpleName() + "_cache.dat", load.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME"));
        // Registered after setup, so only changes caused by later taps are counted.
        screen.getListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                listChanges++;
            }
        });
        return screen;
    }

    /** Starts the screen, taps the row and runs the PLAY intent the screen sent. */
    private SherlockListActivity tap(Class<?> type, int row) throws Exception {
        SherlockListActivity screen = start(type);
        shadowOf(screen.getListView()).performItemClick(row);
        send(screen, service(screen).getPlayAction());
        return screen;
    }

    private static AudioService service(SherlockListActivity screen) throws Exception {
        return (AudioService) screen.getClass().getDeclaredField("audioService").get(screen);
    }

    /** Takes the next intent for action the screen sent and runs it on the screen's service. */
    private void send(SherlockListActivity screen, String action) throws Exception {
        Intent sent;
        // Drops intents with other actions until one matches; a null result means none did and
        // fails the assert.
        do {
            sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (sent != null && !action.equals(sent.getAction()));
        assertNotNull(action, sent);
        // The intent must target the screen's own service class, SoundboardService or
        // AudioService.
        assertEquals(service(screen).getClass().getName(), sent.getComponent().getClassName());
        service(screen).onStartCommand(sent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingARowOnEachScreenPlaysItsSound() throws Exception {
        // Audio44079 is the one screen hosted on the plain AudioService; the others use
        // SoundboardService.
        for (Class<?> type : new Class<?>[] {Audio44073.class, Audio44075.class, Audio44076.class,
                Audio44077.class, Audio44083.class, Audio44079.class}) {
            listChanges = 0;
            SherlockListActivity screen = tap(type, 1);
            String[] rows = AppStart.rows(screen);
            AudioService service = service(screen);
            assertTrue(type.getSimpleName(), service.isPlaying());
            assertEquals(type.getSimpleName(), rows[1], service.getCurrentItem().getTitle());
            // The tap must have made the list's adapter notify at least one change.
            assertTrue(type.getSimpleName(), listChanges > 0);
            // The screen is destroyed before the next one starts, so each check sees one screen
            // and its own service.
            shown.pause().stop().destroy();
        }
    }

    @Test
    public void theMusicControlsActOnTheService() throws Exception {
        SherlockListActivity screen = tap(Audio44079.class, 0);
        AudioService service = service(screen);
        // The seek bar's maximum equals the 500 ms length that the provider gives the track.
        assertEquals(500, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        screen.findViewById(R.id.pause).performClick();
        send(screen, service.getPauseAction());
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        screen.findViewById(R.id.next).performClick();
        send(screen, service.getNextAction());
        // NEXT from track 0 moves to 1 and plays even from pause; PREV then returns to 0.
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
        screen.findViewById(R.id.prev).performClick();
        send(screen, service.getPrevAction());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.stop));
        send(screen, service.getStopAction());
        assertTrue(service.isIdle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Tapping the repeat box and recreating the screen must show the repeat-one icon, so the
        // choice outlives recreation.
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        screen = shown.recreate().get();
        assertEquals(R.drawable.ic_indicator_repeat_one,
                shadowOf(((ImageView) screen.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playOnAFreshScreenPlaysTheFirstSound() throws Exception {
        // On a fresh screen with no row tapped, the play button starts the first row's sound.
        SherlockListActivity screen = start(Audio44079.class);
        screen.findViewById(R.id.play).performClick();
        send(screen, service(screen).getPlayAction());
        assertTrue(service(screen).isPlaying());
        assertEquals(AppStart.rows(screen)[0], service(screen).getCurrentItem().getTitle());
    }

    @Test
    public void aSoundThatCannotBeOpenedShowsTheError() throws Exception {
        // Every descriptor-based source maps to the key "asset", so the single exception
        // registered next applies to whichever asset the tap opens.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaPlayer.addException(DataSource.toDataSource("asset"), new IOException("cannot open"));
        SherlockListActivity screen = tap(Audio44079.class, 2);
        assertTrue(service(screen).isIdle());
        assertEquals(screen.getString(R.string.error_playing_track, AppStart.rows(screen)[2]),
                ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }
}
