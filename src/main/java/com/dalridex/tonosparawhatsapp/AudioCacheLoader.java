/*
 * Reads a saved AudioCacheMap from app-private storage on the IntentService worker thread and
 * announces the result by broadcast. LOADED carries the map as a Parcelable extra; ERROR and
 * CANCELLED carry only the file name. A CANCEL intent both raises and later clears a shared flag,
 * so requests queued before it are skipped.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheLoader extends IntentService {
    /**
     * It is volatile because onStartCommand writes it on the main thread while onHandleIntent
     * reads it on the worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    private Intent broadcast(String event, String filename) {
        Intent intent = new Intent();

        intent.setAction("com.dalridex.tonosparawhatsapp.AudioCacheLoader.broadcast." + event);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // A missing file name is sent as a fixed placeholder, so receivers never get a null
        // FILENAME extra.
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME", filename != null ? filename : "<null>");

        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if ("com.dalridex.tonosparawhatsapp.AudioCacheLoader.action.CANCEL".equals(intent.getAction())) {
                // This runs when the queued CANCEL intent itself reaches the worker. Every request
                // queued before it has already seen the flag and reported CANCELLED, so resetting
                // it lets later loads run normally.
                cancelled = false;
                return;
            }

            String filename = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME");

            if (cancelled) {
                sendBroadcast(broadcast("CANCELLED", filename));
            } else if (filename == null || "".equals(filename)) {
                sendBroadcast(broadcast("ERROR", filename));
            } else {
                AudioCacheMap map = new AudioCacheMap();
                try {
                    map.load(this, filename);
                } catch (FileNotFoundException e) {
                    // No cache saved yet: start from an empty one
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any read failure other than a missing file discards the partly filled map
                    // and reports ERROR instead of LOADED.
                    sendBroadcast(broadcast("ERROR", filename));
                    return;
                }
                // This is reached after a full read and also after FileNotFoundException, in which
                // case receivers get an empty map.
                Intent loaded = broadcast("LOADED", filename);
                loaded.putExtra("com.dalridex.tonosparawhatsapp.extra.AUDIO_CACHE", map);
                sendBroadcast(loaded);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.dalridex.tonosparawhatsapp.AudioCacheLoader.action.CANCEL".equals(intent.getAction())) {
            // The flag is set at once on the calling thread, ahead of the worker queue, so loads
            // already queued see it before the CANCEL intent is handled.
            cancelled = true;
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
