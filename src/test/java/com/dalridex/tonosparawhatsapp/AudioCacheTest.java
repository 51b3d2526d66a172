/*
 * Each test builds AudioCacheService, sends it action intents, and then runs by hand every service
 * those intents start, since Robolectric only queues them. Results are checked through the
 * recorded broadcasts, the files on disk, and the service's getStatus, isCached and getPath. A
 * loopback HTTP server returns fixed audio bytes, an HTML page, or a 404, chosen by the request
 * path.
 */
package com.dalridex.tonosparawhatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Drives AudioCacheService through its intents, running the IntentServices it starts against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Prefix shared by the cache's action, broadcast and extra names.
     */
    private static final String P = "com.dalridex.tonosparawhatsapp.";
    /**
     * Served as every audio body and compared byte for byte with the downloaded file.
     */
    private final byte[] sound = {'I', 'D', '3', 4, 0, 0, 1, 2, 3, (byte) 0xff, (byte) 0xfb};
    /**
     * Every matching broadcast in arrival order; last() reads the newest one.
     */
    private final List<Intent> events = new ArrayList<Intent>();
    private Application app;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run inline on the calling thread, so their work finishes before the next
        // step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 takes a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths ending in .html get an HTML page with an HTML content type, paths starting
            // with /missing get a 404, and all others get the sound bytes as audio/mpeg; so
            // /missing.mp3 is a 404 with an audio body.
            boolean html = path.endsWith(".html");
            byte[] body = html ? "<html>not here</html>".getBytes("UTF-8") : sound;
            exchange.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "audio/mpeg");
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String event : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED", "LOADED"})
            filter.addAction(P + "AudioCache.broadcast." + event);
        // A filter matches only if it lists every category the intent carries, so adding the
        // default category also admits broadcasts sent with that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Sends an action to the cache service as a caller would, then runs every service it starts in turn. */
    private void send(ServiceController<AudioCacheService> cache, String action, String extra, String value) {
        Intent request = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
        app.startService(request.putExtra(P + "extra." + extra, value));
        // Each queued start is taken in order, and the main looper is idled after each one so that
        // posted work and broadcasts land before the next start runs.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
            String name = next.getComponent().getClassName();
            // Cache starts go back through its controller, downloader and saver intents run
            // synchronously on new instances, and any other class is treated as AudioCacheLoader.
            if (name.equals(AudioCacheService.class.getName()))
                cache.withIntent(next).startCommand(0, 1);
            else if (name.equals(FileDownloader.class.getName()))
                Robolectric.buildIntentService(FileDownloader.class, next).create().get().onHandleIntent(next);
            else if (name.equals(AudioCacheSaver.class.getName()))
                Robolectric.buildIntentService(AudioCacheSaver.class, next).create().get().onHandleIntent(next);
            else
                Robolectric.buildIntentService(AudioCacheLoader.class, next).create().get().onHandleIntent(next);
        }
    }

    private Intent last(String event) {
        // Throws when nothing was received, and fails unless the newest broadcast has the given
        // action.
        Intent intent = events.get(events.size() - 1);
        assertEquals(P + "AudioCache.broadcast." + event, intent.getAction());
        return intent;
    }

    private String download(ServiceController<AudioCacheService> cache, String uri) {
        send(cache, "DOWNLOAD", "FROM_URI", uri);
        return cache.get().getPath(uri);
    }

    @Test
    public void downloadsIntoCacheThenAnswersAlreadyInCache() throws Exception {
        ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
        String uri = base + "tone.mp3";
        String path = download(cache, uri);
        assertArrayEquals(sound, Files.readAllBytes(new File(path).toPath()));
        assertTrue(cache.get().isCached(uri));
        assertEquals(CacheState.DOWNLOADED, cache.get().getStatus(uri));
        Intent downloaded = last("DOWNLOADED");
        assertEquals(uri, downloaded.getStringExtra(P + "extra.FROM_URI"));
        assertEquals(path, downloaded.getStringExtra(P + "extra.TO_PATH"));

        // A repeated request for a cached URI returns ALREADY_IN_CACHE with the same path and
        // moves the status to READY.
        send(cache, "DOWNLOAD", "FROM_URI", uri);
        assertEquals(path, last("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertEquals(CacheState.READY, cache.get().getStatus(uri));
    }

    @Test
    public void htmlOrMissingFileIsAnErrorAndLeavesNoFile() {
        ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
        // An HTML content type and a 404 both count as errors; events is cleared so that last()
        // sees only this URI's broadcast.
        for (String uri : new String[] {base + "tone.html", base + "missing.mp3"}) {
            events.clear();
            String path = download(cache, uri);
            last("ERROR");
            assertFalse(uri, new File(path).exists());
            assertFalse(uri, cache.get().isCached(uri));
            assertEquals(uri, CacheState.ERROR, cache.get().getStatus(uri));
        }
    }

    @Test
    public void cancelStopsADownloadStillQueuedBehindAnother() {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        String first = base + "one.mp3", second = base + "two.mp3";
        // Started directly on the service, so their requests wait in the started-service queue
        // until it is drained below.
        cache.startDownload(first, false, false);
        cache.startDownload(second, false, false);
        assertEquals(CacheState.QUEUED, cache.getStatus(second));
        cache.cancelDownload(second);
        // the downloader takes each request as it comes and works through the downloads one by one
        List<Intent> requests = new ArrayList<Intent>();
        // Drains every queued start without running any of them yet.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; requests.add(next)) {
        }
        // One downloader instance receives every request, so whatever onStartCommand records is
        // seen by the later onHandleIntent calls.
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
        for (Intent request : requests) {
            // Every request that carries an action reaches onStartCommand before any actionless
            // request is handled, so it arrives while both downloads are still waiting.
            if (request.getAction() != null) downloader.onStartCommand(request, 0, 1);
        }
        for (Intent request : requests) {
            if (request.getAction() == null) downloader.onHandleIntent(request);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(first));
        assertEquals(CacheState.CANCELLED, cache.getStatus(second));
        assertFalse(new File(cache.getPath(second)).exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
        String uri = base + "tone.mp3";
        String path = download(cache, uri);
        send(cache, "DELETE", "FROM_URI", uri);
        assertEquals(path, last("DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.get().isCached(uri));
    }

    @Test
    public void savedCacheLoadsBackInANewService() {
        ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
        String uri = base + "tone.mp3";
        String path = download(first, uri);
        // The first service saves its cache under the name tones.dat.
        send(first, "SAVE_CACHE", "FILENAME", "tones.dat");
        last("SAVED");

        // A separate service loads tones.dat and must then report the URI as cached, at the same
        // path and with status DOWNLOADED.
        ServiceController<AudioCacheService> second = Robolectric.buildService(AudioCacheService.class).create();
        send(second, "LOAD_CACHE", "FILENAME", "tones.dat");
        assertEquals("tones.dat", last("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(second.get().isCached(uri));
        assertEquals(path, second.get().getPath(uri));
        assertEquals(CacheState.DOWNLOADED, second.get().getStatus(uri));
    }
}
