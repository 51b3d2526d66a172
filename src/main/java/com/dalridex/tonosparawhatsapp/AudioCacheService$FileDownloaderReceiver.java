/*
 * Turns download progress broadcasts into updates on the service's cache and into the service's
 * own broadcasts. Each branch reads the source URI extra and drops the intent if that URI is null,
 * empty or not an item in the cache. It then sets the cache status for that URI. Downloading and
 * downloaded notices are rebroadcast with their target path, and a cancellation only changes the
 * status. An error is rebroadcast with its message when one is given.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(
			AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// This branch is not chained with else, unlike the later ones, but the action strings
		// differ, so at most one branch runs per intent.
		if ("com.dalridex.tonosparawhatsapp.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String downloadingUri = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI");
			if ((downloadingUri == null) || (downloadingUri.length() <= 0))
				return;
			// URIs the cache does not track are skipped, so a status is never set on an unknown
			// item.
			if (!this.service.cache.hasItem(downloadingUri))
				return;
			String downloadingPath = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.TO_PATH");
			this.service.cache.setStatus(downloadingUri,
					CacheState.DOWNLOADING);
			this.service.broadcastDownloading(downloadingUri, downloadingPath);
		}
		if ("com.dalridex.tonosparawhatsapp.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String downloadedUri = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI");
			if ((downloadedUri == null) || (downloadedUri.length() <= 0))
				return;
			if (!this.service.cache.hasItem(downloadedUri))
				return;
			String downloadedPath = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.TO_PATH");
			// A finished download marks the item as cached as well as DOWNLOADED; the AUTOPLAY
			// extra defaults to false when absent.
			this.service.cache.setCached(downloadedUri, true);
			this.service.cache.setStatus(downloadedUri, CacheState.DOWNLOADED);
			boolean autoplay = intent.getBooleanExtra(
					"com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", false);
			this.service.broadcastDownloaded(downloadedUri, downloadedPath, autoplay);
		} else if ("com.dalridex.tonosparawhatsapp.FileDownloader.broadcast.CANCELLED"
				.equals(action)) {
			String cancelledUri = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI");
			if ((cancelledUri == null) || (cancelledUri.length() <= 0))
				return;
			if (!this.service.cache.hasItem(cancelledUri))
				return;
			this.service.cache.setStatus(cancelledUri,
					CacheState.CANCELLED);
		} else if ("com.dalridex.tonosparawhatsapp.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI");
			if ((fromUri == null) || (fromUri.length() <= 0))
				return;
			if (!this.service.cache.hasItem(fromUri))
				return;
			this.service.cache.setStatus(fromUri,
					CacheState.ERROR);
			String errorMessage = intent
					.getStringExtra("com.dalridex.tonosparawhatsapp.extra.ERROR_MESSAGE");
			// A missing or empty message falls back to the generic error broadcast.
			if ((errorMessage != null) && (errorMessage.length() > 0))
				this.service.broadcastFileError(errorMessage);
			else
				this.service.broadcastError();
		}
	}
}
