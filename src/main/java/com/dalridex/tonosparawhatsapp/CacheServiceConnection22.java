/*
 * Connects an Audio44077 activity to the audio cache service. On connect it stores the service,
 * marks it bound and asks it to load this activity's cache file; on disconnect it marks it unbound
 * and clears the activity's store.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {
  private final Audio44077 activity;

  CacheServiceConnection22(Audio44077 activity) {
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName className, IBinder binder) {
    activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    activity.cacheServiceBound = true;

    // Loading starts only after the service reference and bound flag are set, so code reacting to
    // the load sees a bound service.
    activity.cacheService.requestLoad("Audio44077_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName className) {
    activity.cacheServiceBound = false;
    Audio44077.clearCacheStore(activity);
  }
}
