/*
 * Saves an AudioCacheMap passed in an intent to a named file on the service's background worker
 * thread, then reports the outcome as a SAVED, ERROR or CANCELLED broadcast carrying the filename.
 * A CANCEL intent sets the cancelled flag at once in onStartCommand, so every save request queued
 * ahead of it reports CANCELLED. When the CANCEL intent itself reaches the worker it clears the
 * flag, and later requests save normally.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

public class AudioCacheSaver extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    private void broadcast(String event, String filename) {
        Intent intent = new Intent();

        intent.setAction("com.dalridex.tonosparawhatsapp.AudioCacheSaver.broadcast." + event);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Receivers always get a non-null filename extra.
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME", filename != null ? filename : "<null>");

        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if ("com.dalridex.tonosparawhatsapp.AudioCacheSaver.action.CANCEL".equals(intent.getAction())) {
                // Requests queued after the cancel are meant to run, so the flag goes back to
                // false once the queue reaches this intent.
                cancelled = false;
                return;
            }

            String filename = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME");
            AudioCacheMap map = intent.getParcelableExtra("com.dalridex.tonosparawhatsapp.extra.AUDIO_CACHE");

            if (cancelled) {
                broadcast("CANCELLED", filename);
            } else if (filename == null || "".equals(filename) || map == null) {
                broadcast("ERROR", filename);
            } else {
                try {
                    map.save(this, filename);
                    broadcast("SAVED", filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcast("ERROR", filename);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.dalridex.tonosparawhatsapp.AudioCacheSaver.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
