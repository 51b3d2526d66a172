/*
 * Drives AudioService directly by calling onStartCommand with PLAY, NEXT and PREV intents, and
 * advances Robolectric's main looper so MediaPlayer reaches the end of each 1000 ms track.
 * service() builds a new service over the Audio44073 asset playlist in sequential order with the
 * chosen expand policy and repeat mode. send() delivers one intent and runs what it posted, and
 * playToEnd() plays a track, lets 1000 ms pass and reads where playback went. Errors are read from
 * the last broadcast the application sent.
 */
package com.dalridex.tonosparawhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.time.Duration;
import java.util.List;

/** AudioService driven through its intents, with Robolectric's MediaPlayer playing the screen's 1-second tones. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Prefix of the extras and broadcast actions, for example extra.TRACK_INDEX and
     * broadcast.ERROR.
     */
    private static final String P = "com.dalridex.tonosparawhatsapp.";
    private static final String PATH = "Audio44073/playlist_368543_400249_44073";

    @Before
    public void setUp() {
        // Every source lasts 1000 ms with no preparation delay; the 1000 ms idle in playToEnd
        // relies on this to reach completion.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
    }

    /**
     * A new service per call keeps tests from sharing playback state, and SEQUENTIAL makes the
     * index after completion predictable.
     */
    private AudioService service(ExpandPolicy policy, PlaylistChangeListener repeat) {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(new PlaylistExpander(RuntimeEnvironment.getApplication()).setPath(PATH)
                .setTracks(RuntimeEnvironment.getApplication(), R.array.Audio44073_track_files,
                        R.array.Audio44073_track_titles, R.array.Audio44073_track_descriptions,
                        R.array.Audio44073_track_types)
                .setExpandPolicy(policy).setShuffleMode(ShuffleMode.SEQUENTIAL).setRepeatMode(repeat).build());
        return service;
    }

    private void send(AudioService service, String action, int index) {
        // Callers pass -1 where no track is meant, as for NEXT and PREV; startId is 1.
        service.onStartCommand(new Intent(action).putExtra(P + "extra.TRACK_INDEX", index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the track at index to its end; returns the index then current, or -1 once playback has stopped. */
    private int playToEnd(AudioService service, int index) {
        send(service, service.getPlayAction(), index);
        assertTrue(service.isPlaying());
        // Advancing exactly the track length fires completion, so the return value shows what the
        // repeat mode did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return service.isIdle() ? -1 : service.getPlaylist().getCurrentIndex();
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        // With four tracks (indices 0-3), ALL_TRACKS wraps from track 3 to 0, ONE_TRACK stays on
        // 1, OFF steps from 2 to 3 and keeps playing but stops after 3, and MANUAL expansion still
        // follows the repeat mode.
        assertEquals(0, playToEnd(service(ExpandPolicy.AUTOMATIC, PlaylistChangeListener.ALL_TRACKS), 3));
        assertEquals(1, playToEnd(service(ExpandPolicy.AUTOMATIC, PlaylistChangeListener.ONE_TRACK), 1));
        AudioService off = service(ExpandPolicy.AUTOMATIC, PlaylistChangeListener.OFF);
        assertEquals(3, playToEnd(off, 2));
        assertTrue(off.isPlaying());
        assertEquals(-1, playToEnd(off, 3));
        assertEquals(0, playToEnd(service(ExpandPolicy.MANUAL, PlaylistChangeListener.ALL_TRACKS), 3));
        assertEquals(-1, playToEnd(service(ExpandPolicy.MANUAL, PlaylistChangeListener.OFF), 1));
    }

    @Test
    public void nextAndPreviousWrapAtTheEnds() {
        AudioService service = service(ExpandPolicy.AUTOMATIC, PlaylistChangeListener.OFF);
        // NEXT from the last track 3 wraps to 0, and PREV from 0 wraps back to 3, with playback
        // going on both times even though repeat is OFF.
        send(service, service.getPlayAction(), 3);
        send(service, service.getNextAction(), -1);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
        send(service, service.getPrevAction(), -1);
        assertEquals(3, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aTrackThatCannotBePlayedBroadcastsAnError() {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // A one-track playlist whose asset the player cannot open; PLAY must broadcast the error
        // with the track title and leave the service idle.
        service.setPlaylist(new PlaylistExpander(service).setPath(PATH).addTracks(new String[] {"perdido.wav"},
                new String[] {"Perdido"}, new String[] {""}, new String[] {"ASSET"}).build());
        send(service, service.getPlayAction(), 0);
        assertEquals(service.getString(R.string.error_playing_track, "Perdido"), lastError());
        assertTrue(service.isIdle());

        // This provider only affects services built after it, so the service below plays normally
        // until the error scheduled at 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            MediaInfo info = new MediaInfo(1000, 0);
            info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        service = service(ExpandPolicy.AUTOMATIC, PlaylistChangeListener.ALL_TRACKS);
        send(service, service.getPlayAction(), 0);
        // Idling 500 ms reaches the scheduled error offset, before the 1000 ms track would
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(service.getString(R.string.error_playing_track, service.getPlaylist().getItem(0).getTitle()),
                lastError());
        assertTrue(service.isIdle());
    }

    /**
     * Asserts that the last broadcast is the ERROR action and returns its message extra; an empty
     * broadcast list throws IndexOutOfBoundsException.
     */
    private String lastError() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(P + "broadcast.ERROR", last.getAction());
        return last.getStringExtra(P + "extra.ERROR_MESSAGE");
    }
}
