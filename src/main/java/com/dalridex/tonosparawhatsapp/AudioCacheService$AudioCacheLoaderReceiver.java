/*
 * Passes the result of a background cache load back to AudioCacheService. On a LOADED, CANCELLED
 * or ERROR broadcast, it acts only if the reported filename matches the service's loadingFile. It
 * then updates the service's shared fields and rebroadcasts the outcome.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(
			AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalridex.tonosparawhatsapp.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String loadedFile = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME");
			if (loadedFile == null)
				return;
			// Drops results for a file the service is no longer waiting on, so a stale load cannot
			// replace the current cache.
			if (!loadedFile.equals(this.service.loadingFile))
				return;
			this.service.cacheFileName = loadedFile;
			AudioCacheMap loadedCache = 
					intent.getParcelableExtra("com.dalridex.tonosparawhatsapp.extra.AUDIO_CACHE");
			this.service.cache = loadedCache;
			// Clears a pending request that this load has already satisfied.
			if (loadedFile.equals(this.service.pendingFileName))
				this.service.pendingFileName = "";
			this.service.cache.setListener(new CacheLoadListener(this));
			this.service.broadcastLoaded(loadedFile);
			this.service.loading = false;
			// Clearing loadingFile lets loadFile accept this filename again, since loadFile
			// refuses a name equal to loadingFile.
			this.service.loadingFile = "";
			return;
		}
		if ("com.dalridex.tonosparawhatsapp.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String cancelledFile = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME");
			if (cancelledFile == null)
				return;
			if (!cancelledFile.equals(this.service.loadingFile))
				return;
			this.service.broadcastCancelled(cancelledFile);
			this.service.loading = false;
			this.service.loadingFile = "";
			return;
		}
		if ("com.dalridex.tonosparawhatsapp.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String failedFile = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME");
			if (failedFile == null)
				return;
			if (!failedFile.equals(service.loadingFile))
				return;
			service.broadcastError();
			service.loading = false;
			service.loadingFile = "";
		}

	}


}
