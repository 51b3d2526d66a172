/*
 * Robolectric tests for the track-info flow of Audio44079, run against a local HTTP server. Tests
 * reach the dialog in one of two ways: a long press on a list row followed by the context menu's
 * track-info item, or by setting trackInfoItem and calling showDialog(3). AsyncTask bodies are
 * queued rather than run, so finishLoads decides when loading finishes. It also checks that dialog
 * 3, the progress dialog, is gone and returns dialog 2, the info dialog. Each test reads the info
 * dialog's text views, and a hidden view counts as null.
 */
package com.dalridex.tonosparawhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Audio44079's "track info" dialog: host metadata of a sound, and a live stream's SHOUTcast 7.html page. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Holds the platform line separator, because the expected multi-line texts are joined with it.
     */
    private static final String NL = System.getProperty("line.separator");
    /**
     * Holds queued AsyncTask bodies in submission order until finishLoads runs them.
     */
    private final List<Runnable> background = new ArrayList<Runnable>();
    private Audio44079 activity;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Routes every AsyncTask execution into the background list, so no load runs until a test
        // drains it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // a SHOUTcast v1 server answers browsers only; the /v2/ server has no 7.html figures
            boolean browser = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")).startsWith("Mozilla");
            // The assertions pair the figures 5, 4, 10, 100 and 128 with current listeners, peak,
            // max and bitrate, and the trailing "Ana, Luis - Hola" becomes the song.
            String page = exchange.getRequestURI().getPath().startsWith("/v2/") ? "<html>Stream is up</html>"
                    : "<html><body>5,1,10,100,4,128,Ana, Luis - Hola</body></html>";
            // A client that does not send a Mozilla User-Agent gets "ICY 200 OK" and never sees
            // the figures.
            byte[] body = (browser ? page : "ICY 200 OK").getBytes("UTF-8");
            // Sends the exact body length, so the client reads a complete, fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppStart.host(AudioService.class);
    }

    @After
    public void tearDown() {
        // Stops the server with no delay, freeing its port after each test.
        server.stop(0);
    }

    /** Runs the queued AsyncTask bodies and their results; the progress dialog is gone, the info dialog returned. */
    private Dialog finishLoads() {
        // Removes from the front, so tasks run in the order they were queued; anything a task
        // queues while it runs is also drained.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        // Runs the main-thread work that the finished tasks posted, such as showing or dismissing
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getDialogById(3));
        return shadowOf(activity).getDialogById(2);
    }

    private ProgressDialog longPressTrackInfo(int row) {
        // Lets the activity lay out its list first; otherwise getChildAt(row) could return null.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getListView().getChildAt(row).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Looks up the track-info entry by its label rather than its position. If the label is
        // missing nothing is clicked, and the cast or assertion below fails.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(activity.getString(R.string.audio_context_menu_track_info))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        return progress;
    }

    /** Hands a live-stream item to the screen as its context menu does and returns the info dialog. */
    private Dialog streamInfo(String uri) {
        activity = Robolectric.buildActivity(Audio44079.class).setup().get();
        // Sets the item directly, skipping the long press; a null artist and album leave those
        // fields hidden.
        activity.trackInfoItem = new AudioItem("Radio Uno", "Música sin parar", null, null, null, uri, TrackType.STREAM);
        activity.showDialog(3);
        assertTrue(shadowOf(activity).getDialogById(3).isShowing());
        return finishLoads();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Returns null for a view that is not visible, so assertNull means "hidden", not "empty".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void longPressTrackInfoShowsTheHostMetadataOfTheSound() throws Exception {
        activity = Robolectric.buildActivity(Audio44079.class).setup().get();
        // the host tells assets apart by where they sit in the APK
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        long offset = activity.getAssets().openFd("Audio44079/playlist_368543_400249_44079/ritmo_latino.wav")
                .getStartOffset();
        DataSource sound = DataSource.toDataSource("asset@" + offset);
        ShadowMediaMetadataRetriever.addMetadata(sound, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ana");
        ShadowMediaMetadataRetriever.addMetadata(sound, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Ritmos");
        ShadowMediaMetadataRetriever.addMetadata(sound, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

        longPressTrackInfo(1);
        AlertDialog info = (AlertDialog) finishLoads();
        assertTrue(info.isShowing());
        assertEquals("Ritmo latino", text(info, R.id.title_text));
        assertEquals("Ana", text(info, R.id.artist_text));
        assertEquals("Ritmos", text(info, R.id.album_text));
        assertEquals("2013", text(info, R.id.year_text));
        assertEquals("Ritmo bailable para los mensajes de grupo", text(info, R.id.description_text));
        assertNull(text(info, R.id.shoutcast_text));
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());

        // A second long press followed by a cancel: the task must report cancelled, and after
        // draining no info dialog is showing.
        ProgressDialog progress = longPressTrackInfo(1);
        AsyncTask<?, ?, ?> load = (AsyncTask<?, ?, ?>) activity.infoTask;
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(load.isCancelled());
        finishLoads();
        assertFalse(info.isShowing());
    }

    @Test
    public void infoStillLoadsWhenTheScreenTurnsWhileItsPlaylistIsLoading() {
        ActivityController<Audio44079> screen = Robolectric.buildActivity(Audio44079.class).setup();
        activity = screen.get();
        longPressTrackInfo(1);
        // Marks the playlist as still loading in its preferences before the activity is recreated,
        // which is why playlist is null on the new screen.
        activity.getSharedPreferences("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager", 0).edit()
                .putString("STATUS", PlaylistStatus.LOADING.name()).commit();
        activity = screen.recreate().get();
        assertNull(activity.playlist);
        // Android brings the progress dialog back on the new screen as showDialog does
        activity.showDialog(3);
        // The load queued before the recreate still finishes and fills the title on the new
        // screen.
        assertEquals("Ritmo latino", text(finishLoads(), R.id.title_text));
    }

    @Test
    public void liveStreamShowsTheSongAndListenersOfItsServer() {
        Dialog info = streamInfo(base);
        // The station name, a blank line and then the server's current song.
        assertEquals("Radio Uno" + NL + NL + "Ana, Luis - Hola", text(info, R.id.title_text));
        assertEquals(String.join(NL, activity.getString(R.string.metadata_status_online),
                activity.getString(R.string.metadata_current_listeners, 5, 4),
                activity.getString(R.string.metadata_peak_listeners, 10),
                activity.getString(R.string.metadata_max_listeners, 100),
                activity.getString(R.string.metadata_bitrate, 128)), text(info, R.id.shoutcast_text));
        assertNull(text(info, R.id.artist_text));
        assertEquals("Música sin parar", text(info, R.id.description_text));
    }

    @Test
    public void withoutServerFiguresOnlyTheTitleIsShown() throws Exception {
        // Opens and at once closes a loopback socket to get a port with nothing listening, so the
        // request is refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        // Covers two failures: a refused connection and a page without figures. Both must leave
        // only the title and description.
        for (String uri : new String[] {"http://127.0.0.1:" + closed + "/", base + "v2/"}) {
            Dialog info = streamInfo(uri);
            assertTrue(info.isShowing());
            assertEquals("Radio Uno", text(info, R.id.title_text));
            assertNull(text(info, R.id.shoutcast_text));
            assertEquals("Música sin parar", text(info, R.id.description_text));
        }
    }
}
