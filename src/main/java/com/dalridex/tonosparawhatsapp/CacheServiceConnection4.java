/*
 * Stores the bound AudioCacheService and the bound flag on the activity when the connection is
 * made, and clears both when it drops.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
	private final Audio44083 activity;

	CacheServiceConnection4(Audio44083 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		activity.cacheServiceBound = true;

		// Loading can only start here, once the service reference exists to take the request.
		activity.audioCacheService.requestLoad("Audio44083_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.cacheServiceBound = false;
		activity.audioCacheService = null;
	}
}
