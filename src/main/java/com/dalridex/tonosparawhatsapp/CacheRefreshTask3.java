package com.dalridex.tonosparawhatsapp;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
	Audio44083 activity;

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object[] objects) {
		if (activity.playlist == null || activity.audioCacheService == null) {
			return new Boolean(false);
		}

		boolean listChanged = false;
		boolean wifiAvailable = NetworkChecker.isWifiConnected();
		boolean dataAvailable = NetworkChecker.isDownloadAllowed();

		int count;

		if (activity.audioService == null) {

			count = activity.playlist.size();
			for (int index = 0; index < count && !isCancelled(); index++) {
				AudioItem item = activity.playlist.getItem(index);
				if (item != null) {
					String url = item.getUri();
					if (activity.audioCacheService.hasItem(url)) {
						CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
						if (cacheItem.isCached()) {
							if (!wifiAvailable || !activity.isCached(url)) {
								activity.audioCacheService.setCached(url, false);
								listChanged = true;
							}
						}
					}
				}
			}
		} else {

			boolean playlistActive = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

			AudioItem currentItem;
			if (playlistActive) {
				currentItem = activity.audioService.getCurrentItem();
			} else {
				currentItem = AudioItem.createEmpty();
			}

			count = activity.playlist.size();
			for (int index = 0; index < count && !isCancelled(); index++) {

				AudioItem item = activity.playlist.getItem(index);
				if (item == null) continue;
				String url = item.getUri();

				boolean isCurrent = item.isSameAs(currentItem);

				if (activity.audioCacheService.hasItem(url)) {
					CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);

					if (cacheItem.isCached()) {
						if (!wifiAvailable || !activity.isCached(url)) {
							activity.audioCacheService.setCached(url, false);
							listChanged = true;
						}
					}

					CacheState cacheState = cacheItem.getState();

					if (dataAvailable && cacheState == CacheState.QUEUED) {
						if (item.isDownloadable()) {
							if (!item.getSource().isLiveStream()) {
								activity.audioCacheService.startDownload(item.getUri(), false, false);
							}
						}
					} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
						if (!playlistActive || !isCurrent) {
							activity.audioCacheService.setStatus(url, CacheState.STOPPED);
							listChanged = true;
						}
					}

					if (!playlistActive || !isCurrent) {
						continue;
					}
				} else if (!playlistActive || !isCurrent) {
					continue;
				}

				if (activity.audioService.isPlaying()) {
					if (activity.audioService.isStreaming()) {
						activity.audioCacheService.setStatus(url, CacheState.STREAMING);
						listChanged = true;
						continue;
					}

					activity.audioCacheService.setStatus(url, CacheState.PLAYING);
					listChanged = true;
				} else if (activity.audioService.isPaused()) {
					activity.audioCacheService.setStatus(url, CacheState.PAUSED);
					listChanged = true;
				}
			}
		}

		return new Boolean(listChanged);
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean listChanged = (Boolean)obj;
		if (!isCancelled() && listChanged) {
			BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
