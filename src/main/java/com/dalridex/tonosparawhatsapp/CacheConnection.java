/*
 * Connects Audio44073 to AudioCacheService. On connect it stores the service, sets the bound flag
 * and asks the service to load the cache file named "Audio44073_cache.dat". On disconnect it
 * clears the bound flag and the activity's cacheStore.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Audio44073 activity;

    CacheConnection(Audio44073 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here, before the bound flag is set.
        this.activity.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        this.activity.cacheServiceBound = true;
        this.activity.cacheService.requestLoad("Audio44073_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
        this.activity.cacheStore = null;
    }
}
