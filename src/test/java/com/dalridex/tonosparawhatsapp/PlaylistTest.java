/*
 * Tests the Audio44073 playlist manager and the playlist classes beneath it. Before each test, an
 * HttpServer on a free loopback port starts and serves a fixed M3U body for paths ending in .m3u
 * and a one-entry PLS body otherwise, with 404 for paths starting with /missing, so remote list
 * entries expand without outside hosts. handle() builds a manager intent with the FILENAME extra
 * and more name/value extras, runs onHandleIntent directly and returns the broadcasts it caused,
 * and load() wraps the LOAD action. The manager's current playlist is set and read through static
 * methods, so each test sets it before acting.
 */
package com.dalridex.tonosparawhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The Audio44073 playlist manager driven by the intents the screen sends, and the playlist rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static final String P = "com.dalridex.tonosparawhatsapp.";
    /**
     * Prefix of the manager's actions and broadcasts, for example PM + "action.LOAD" and PM +
     * "broadcast.PLAYLIST_LOADED".
     */
    private static final String PM = P + "Audio44073.PlaylistManager.";
    private static final String X = P + "PlaylistManager.extra.";
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms; the L suffix keeps the product in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static final String FILE = "Audio44073_playlist.json";
    private static final String PATH = "Audio44073/playlist_368543_400249_44073";
    private Application app;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, read back below for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The M3U body has one EXTINF entry of 12 seconds for "Ana - Hola" pointing at a
            // relative file, a blank line, then a bare absolute URL.
            String body = path.endsWith(".m3u") ? "#EXTM3U\n#EXTINF:12,Ana - Hola\nuno.mp3\n\nhttp://x.test/dos.mp3\n"
                    : "[playlist]\nNumberOfEntries=1\nFile1=http://x.test/radio\nTitle1=Radio Uno\nLength1=-1\n";
            byte[] bytes = body.getBytes("UTF-8");
            // The length given is the UTF-8 byte count, not the character count, so it matches
            // what is written.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // base ends with "/", so base + "list.m3u" forms a full URL and relative entries resolve
        // against it.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    private PlaylistExpander screenExpander(ShuffleMode shuffle, PlaylistChangeListener repeat) {
        return new PlaylistExpander(app).setPath(PATH).setExpandPolicy(ExpandPolicy.AUTOMATIC)
                .setShuffleMode(shuffle).setRepeatMode(repeat).setOwnerClass(Audio44073.class.getName());
    }

    /** Runs one manager intent carrying FILENAME and the given name/value extras; returns what it broadcast. */
    private List<Intent> handle(String action, Object... extras) {
        Intent intent = new Intent(PM + "action." + action, null, app, Audio44073_PlaylistManager.class)
                .putExtra(X + "FILENAME", FILE);
        // The extras are read as name/value pairs, so an odd count fails at extras[i + 1]; each
        // value goes through the Serializable putExtra overload.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(X + extras[i], (Serializable) extras[i + 1]);
        }
        // Cleared first, so the returned list holds only what this one intent broadcast.
        shadowOf(app).clearBroadcastIntents();
        // onHandleIntent is called on the test thread, so every broadcast is recorded before
        // handle returns.
        Robolectric.buildIntentService(Audio44073_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
        return shadowOf(app).getBroadcastIntents();
    }

    private Intent load(long maxAge, String event) {
        // Only the first broadcast of LOAD is checked, and its action must be PM + "broadcast." +
        // event.
        Intent result = handle("LOAD", "MAX_AGE_MILLISECS", maxAge).get(0);
        assertEquals(PM + "broadcast." + event, result.getAction());
        return result;
    }

    @Test
    public void saveThenLoadFollowsTheMaxAge() throws Exception {
        Playlist playlist = screenExpander(ShuffleMode.SEQUENTIAL, PlaylistChangeListener.ALL_TRACKS).setTracks(app,
                R.array.Audio44073_track_files, R.array.Audio44073_track_titles,
                R.array.Audio44073_track_descriptions, R.array.Audio44073_track_types).build();
        // Index 2 is saved so that isSameAs after loading also covers the current position.
        playlist.setCurrentIndex(2);
        Audio44073_PlaylistManager.setCurrentPlaylist(playlist);
        assertEquals(PM + "broadcast.PLAYLIST_SAVED", handle("SAVE").get(0).getAction());

        // Cleared so that the playlist found after LOAD must come from the file.
        Audio44073_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(FILE, load(DAY, "PLAYLIST_LOADED").getStringExtra(X + "FILENAME"));
        assertTrue(Audio44073_PlaylistManager.getCurrentPlaylist().isSameAs(playlist));
        assertEquals(PlaylistStatus.FRESH, Audio44073_PlaylistManager.getSavedStatus(app));

        Path file = app.getFileStreamPath(FILE).toPath();
        // Rewrites the saved timestamp to one hour older than DAY and then to one hour in the
        // future; with a max age of DAY both are reported STALE.
        for (long age : new long[] {DAY + 3600000L, -3600000L}) {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file), "UTF-8"));
            Files.write(file, json.put("timestamp", System.currentTimeMillis() - age).toString().getBytes("UTF-8"));
            assertEquals("STALE", load(DAY, "PLAYLIST_NOT_LOADED").getStringExtra(X + "STATUS"));
        }
        // A max age of 0 still loads the file stamped one hour in the future.
        load(0, "PLAYLIST_LOADED");

        // Truncated JSON is reported as ERROR_LOADING, and a deleted file as NOT_FOUND.
        Files.write(file, "{\"items\":".getBytes("UTF-8"));
        assertEquals("ERROR_LOADING", load(0, "PLAYLIST_NOT_LOADED").getStringExtra(X + "STATUS"));
        assertTrue(app.deleteFile(FILE));
        assertEquals("NOT_FOUND", load(0, "PLAYLIST_NOT_LOADED").getStringExtra(X + "STATUS"));
        assertFalse(Audio44073_PlaylistManager.isLoading(app));
    }

    @Test
    public void expandBuildsThePlaylistFromTheArraysAndSavesIt() {
        Object[] extras = {"FILES_RES_ID", R.array.Audio44073_track_files, "TITLES_RES_ID",
                R.array.Audio44073_track_titles, "DESCRIPTIONS_RES_ID", R.array.Audio44073_track_descriptions,
                "TRACK_TYPES_RES_ID", R.array.Audio44073_track_types, "SAVE_AFTER_EXPANDING", true};
        // With no current playlist, EXPAND has nothing to fill and broadcasts ERROR with status
        // ERROR_EXPANDING.
        Audio44073_PlaylistManager.setCurrentPlaylist(null);
        Intent error = handle("EXPAND", extras).get(0);
        assertEquals(PM + "broadcast.ERROR", error.getAction());
        assertEquals("ERROR_EXPANDING", error.getStringExtra(X + "STATUS"));

        // A playlist with settings but no tracks; EXPAND fills it from the four arrays and, since
        // SAVE_AFTER_EXPANDING is true, broadcasts PLAYLIST_EXPANDED and then PLAYLIST_SAVED,
        // keeping its id.
        Playlist pending = screenExpander(ShuffleMode.SEQUENTIAL, PlaylistChangeListener.OFF).build();
        Audio44073_PlaylistManager.setCurrentPlaylist(pending);
        List<Intent> sent = handle("EXPAND", extras);
        assertEquals(PM + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
        assertEquals(pending.getId(), sent.get(0).getStringExtra(X + "PLAYLIST_ID"));
        assertEquals(PM + "broadcast.PLAYLIST_SAVED", sent.get(1).getAction());
        assertEquals(PlaylistStatus.SAVED, Audio44073_PlaylistManager.getSavedStatus(app));

        Playlist expanded = Audio44073_PlaylistManager.getCurrentPlaylist();
        assertEquals(PATH, expanded.getFolder());
        String[] files = app.getResources().getStringArray(R.array.Audio44073_track_files);
        assertEquals(files.length, expanded.size());
        // The item URI equals the raw entry of the files array and is not joined to the folder.
        assertEquals(files[1], expanded.getItemUri(1));
        assertEquals(app.getResources().getStringArray(R.array.Audio44073_track_titles)[1],
                expanded.getItem(1).getTitle());
    }

    @Test
    public void playlistTracksAreReplacedByTheirEntries() throws Exception {
        Playlist playlist = new PlaylistExpander("id", "Owner").addTracks(
                new String[] {"a.wav", base + "list.m3u", base + "radio.pls"},
                new String[] {"A", "Lista", "Radio"}, new String[] {"", "desc", ""},
                new String[] {"ASSET", "PLAYLIST", "STREAM_PLAYLIST"}).build();
        // Four items: the asset, two entries from the M3U list and one from the PLS list; the two
        // list-type tracks are replaced by their entries.
        assertEquals(4, playlist.size());
        assertEquals("a.wav", playlist.getItemUri(0));
        AudioItem hola = playlist.getItem(1);
        // The relative uno.mp3 resolves against the list URL, "Ana - Hola" splits into artist and
        // title, and the list track's description "desc" carries over.
        assertEquals(base + "uno.mp3", hola.getUri());
        assertEquals("Hola", hola.getTitle());
        assertEquals("Ana", hola.getArtist());
        assertEquals("desc", hola.getDescription());
        assertEquals(TrackType.FILE, hola.getSource());
        // The second M3U entry has no EXTINF line, so it takes the list track's own title and
        // keeps its absolute URL.
        assertEquals("Lista", playlist.getItem(2).getTitle());
        assertEquals("http://x.test/dos.mp3", playlist.getItemUri(2));
        assertEquals("Radio Uno", playlist.getItem(3).getTitle());
        assertEquals(TrackType.STREAM, playlist.getItem(3).getSource());

        // Saved to a file and loaded back into a new PlaylistFile, the playlist must still match.
        new PlaylistFile(playlist).save(app, "round.json");
        PlaylistFile file = new PlaylistFile();
        file.load(app, "round.json");
        assertTrue(file.toPlaylist(app).isSameAs(playlist));

        // A list fetch answered with 404 makes build return null.
        assertNull(new PlaylistExpander("id", "Owner").addTracks(new String[] {base + "missing.m3u"},
                new String[] {"X"}, new String[] {""}, new String[] {"PLAYLIST"}).build());
    }

    @Test
    public void shuffledStepsVisitEveryTrackOnceAndFollowTheRepeatMode() {
        // Five ASSET tracks, with new String[5] giving null titles and descriptions.
        Playlist playlist = screenExpander(ShuffleMode.SHUFFLE, PlaylistChangeListener.OFF)
                .addTracks(new String[] {"a", "b", "c", "d", "e"}, new String[5], new String[5],
                        new String[] {"ASSET", "ASSET", "ASSET", "ASSET", "ASSET"}).build();
        List<Integer> order = new ArrayList<Integer>();
        // The loop ends when moveToNext returns false; with repeat OFF the asserts expect exactly
        // five moves, each to a different track.
        while (playlist.moveToNext(AdvancePolicy.AUTOMATIC)) {
            order.add(playlist.getCurrentIndex());
        }
        assertEquals(5, new HashSet<Integer>(order).size());
        assertEquals(5, order.size());
        // Walks back through the shuffled order: i = 3 to 0 gives order[3] down to order[0], then
        // i = -1 gives (−1 + 5) % 5 = 4, so stepping back from the first shuffled track wraps to
        // order[4].
        for (int i = 3; i >= -1; i--) {
            assertTrue(playlist.moveToPrevious());
            assertEquals(order.get((i + 5) % 5), Integer.valueOf(playlist.getCurrentIndex()));
        }
        // From order[4], ALL_TRACKS wraps forward to order[0].
        playlist.setRepeatMode(PlaylistChangeListener.ALL_TRACKS);
        assertTrue(playlist.moveToNext(AdvancePolicy.AUTOMATIC));
        assertEquals(order.get(0), Integer.valueOf(playlist.getCurrentIndex()));
        // ONE_TRACK keeps an AUTOMATIC step on order[0], while a MANUAL step still moves on to
        // order[1].
        playlist.setRepeatMode(PlaylistChangeListener.ONE_TRACK);
        assertTrue(playlist.moveToNext(AdvancePolicy.AUTOMATIC));
        assertEquals(order.get(0), Integer.valueOf(playlist.getCurrentIndex()));
        assertTrue(playlist.moveToNext(AdvancePolicy.MANUAL));
        assertEquals(order.get(1), Integer.valueOf(playlist.getCurrentIndex()));
    }
}
