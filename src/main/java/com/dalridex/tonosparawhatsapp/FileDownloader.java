/*
 * Downloads a URL to a local file on the service's single worker thread, one request at a time. It
 * reports each step through DOWNLOADING, DOWNLOADED, ERROR and CANCELLED broadcasts keyed by the
 * source URI. Cancels arrive through onStartCommand on the main thread. A cancel for the URI being
 * fetched sets the volatile cancelled flag, which the copy loop checks; a cancel for any other URI
 * is stored in cancelledUris and used when that request is dequeued. A file that was opened and
 * then fails or is cancelled is deleted.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FileDownloader extends IntentService {
    /**
     * Source URI of the transfer in progress, or null between downloads; the main thread reads it
     * to decide how to handle a cancel.
     */
    private volatile String currentUri;
    private volatile boolean cancelled;
    /**
     * URIs cancelled before their request ran; it is synchronized because the main thread adds to
     * it and the worker removes from it.
     */
    private final Set<String> cancelledUris = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    private Intent broadcast(String event, String fromUri) {
        Intent intent = new Intent();

        intent.setAction("com.dalridex.tonosparawhatsapp.FileDownloader.broadcast." + event);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", fromUri);

        return intent;
    }

    private void broadcastError(String fromUri, String message) {
        Intent intent = broadcast("ERROR", fromUri);
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = broadcast("DOWNLOADED", fromUri);
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.TO_PATH", toPath);
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    /**
     * Only the media type before any parameters is compared, ignoring case, so "audio/MPEG;
     * charset=x" matches an entry "audio/mpeg"; a null header or list never rejects.
     */
    private static boolean isUnacceptable(String contentType, ArrayList<String> unacceptable) {
        if (contentType == null || unacceptable == null) return false;
        int end = contentType.indexOf(';');
        String mimeType = (end >= 0 ? contentType.substring(0, end) : contentType).trim();
        for (String type : unacceptable) {
            if (mimeType.equalsIgnoreCase(type)) return true;
        }
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onStartCommand has already acted on CANCEL intents, so the worker just skips them.
        if (intent == null || "com.dalridex.tonosparawhatsapp.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }

        String fromUri = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.TO_PATH");
        String accept = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.ACCEPT_HEADER");
        boolean autoplay = intent.getBooleanExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", false);
        boolean overwrite = intent.getBooleanExtra("com.dalridex.tonosparawhatsapp.extra.OVERWRITE", false);
        ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.dalridex.tonosparawhatsapp.extra.UNACCEPTABLE_MIME_TYPES");

        if (fromUri == null || "".equals(fromUri) || toPath == null || "".equals(toPath)) {
            broadcastError(fromUri, "missing download source or destination");
            return;
        }

        // remove both checks for the mark and uses it up, so only this one queued request is
        // skipped.
        if (cancelledUris.remove(fromUri)) {
            sendBroadcast(broadcast("CANCELLED", fromUri));
            return;
        }

        File file = new File(toPath);
        // An existing file is reported as downloaded, with no network access, unless overwrite was
        // requested.
        if (file.exists() && !overwrite) {
            broadcastDownloaded(fromUri, toPath, autoplay);
            return;
        }

        // Resetting here, before currentUri is published, keeps a cancel left over from the
        // previous download from stopping this one.
        cancelled = false;
        currentUri = fromUri;

        Intent downloading = broadcast("DOWNLOADING", fromUri);
        downloading.putExtra("com.dalridex.tonosparawhatsapp.extra.TO_PATH", toPath);
        sendBroadcast(downloading);

        HttpURLConnection connection = null;
        String error = null;
        boolean written = false;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }

            int code = connection.getResponseCode();
            // Any status outside 200–299, for example 404, becomes an error such as "HTTP 404 Not
            // Found", and no file is written.
            if (code < 200 || code > 299) {
                error = "HTTP " + code + " " + connection.getResponseMessage();
            } else if (isUnacceptable(connection.getContentType(), unacceptable)) {
                error = "unacceptable content type " + connection.getContentType();
            } else {
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                // Set as soon as the output stream opens, because opening already creates or
                // truncates the file, which must then be removed on failure.
                written = true;
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // The flag is checked before each read of up to 8192 bytes, so a cancel takes
                    // effect within one chunk and the partial file is removed below.
                    while (!cancelled && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } catch (IOException e) {
            error = e.toString();
        } finally {
            currentUri = null;
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (written && (cancelled || error != null)) {
            file.delete();
        }

        // Cancellation takes precedence over an error from the same run.
        if (cancelled) {
            sendBroadcast(broadcast("CANCELLED", fromUri));
        } else if (error != null) {
            broadcastError(fromUri, error);
        } else {
            broadcastDownloaded(fromUri, toPath, autoplay);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.dalridex.tonosparawhatsapp.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            String uri = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI");

            // Only the in-flight URI can be stopped through the flag; any other URI is remembered
            // until its queued request comes up.
            if (uri != null && uri.equals(currentUri)) {
                cancelled = true;
            } else if (uri != null) {
                cancelledUris.add(uri);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
