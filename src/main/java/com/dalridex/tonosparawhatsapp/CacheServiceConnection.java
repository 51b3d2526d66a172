/*
 * Binding callback for the cache service: on connect it takes the service object from the binder,
 * stores it on audio, marks it bound and asks it to load "Audio44075_cache.dat"; on disconnect it
 * clears the bound flag and audio.cacheStore.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio44075 audio;

    CacheServiceConnection(Audio44075 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // bind to the cache service
        ServiceBinder binder = (ServiceBinder) service;
        // The binder must be a ServiceBinder, otherwise this cast throws ClassCastException.
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.cacheServiceBound = true;

        audio.cacheService.requestLoad("Audio44075_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheServiceBound = false;
        audio.cacheStore = null;
    }
}
