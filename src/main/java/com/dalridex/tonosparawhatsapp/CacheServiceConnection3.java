/*
 * Connects Audio44079 to AudioCacheService. On connect it stores the service from the
 * ServiceBinder, marks it bound and asks it to load Audio44079_cache.dat; on disconnect it clears
 * both fields.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
	private final Audio44079 activity;

	CacheServiceConnection3(Audio44079 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// The cast expects a ServiceBinder wrapping an AudioCacheService; any other binder throws
		// ClassCastException.
		activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		activity.cacheBound = true;

		activity.cacheService.requestLoad("Audio44079_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.cacheBound = false;
		activity.cacheService = null;
	}
}
