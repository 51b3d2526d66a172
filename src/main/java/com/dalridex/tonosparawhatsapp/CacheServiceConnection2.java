/*
 * Connects an Audio44076 activity to the audio cache service. On connect it stores the service,
 * marks it bound and asks it to load this activity's cache file; on disconnect it marks it unbound
 * and clears the activity's reference.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
  private final Audio44076 activity;

  CacheServiceConnection2(Audio44076 activity) {
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName className, IBinder binder) {
    activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    activity.cacheServiceBound = true;
    // Each activity passes its own file name, so Audio44076 and Audio44077 keep separate cache
    // records.
    activity.cacheService.requestLoad("Audio44076_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName className) {
    activity.cacheServiceBound = false;
    Audio44076.clearCacheService(activity);
  }
}
