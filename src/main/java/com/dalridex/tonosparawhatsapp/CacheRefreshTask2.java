/*
 * Reconciles the cache record of every Audio44076 playlist item with storage and with the audio
 * service's playback, off the UI thread. doInBackground returns whether any record changed, and
 * onPostExecute then refreshes the list adapter. If the playlist or cache service is null, the
 * task returns false and changes nothing. Both loops stop early once the task is cancelled.
 */
package com.dalridex.tonosparawhatsapp;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {
  /**
   * Must be set by the creator before execute; it is read on the worker thread and again in
   * onPostExecute.
   */
  Audio44076 activity;

  protected final void onCancelled() {
  }

  protected final Object doInBackground(Object[] objects) {
    if (activity.playlist == null || activity.cacheService == null) {
      return new Boolean(false);
    }

    boolean listChanged = false;
    // Storage state is read once per run, so a change during the loop is only seen on the next
    // run.
    boolean storageReadable = NetworkChecker.isExternalStorageReadable();
    boolean storageWritable = NetworkChecker.isExternalStorageWritable();

    int count;

    // Without an audio service, only the stale-cache check runs: no download is started and no
    // play status is changed.
    if (activity.audioService == null) {

      count = activity.playlist.size();
      for (int index = 0; index < count && !isCancelled(); index++) {
        AudioItem item = activity.playlist.getItem(index);
        if (item != null) {
          String url = item.getUri();
          if (activity.cacheService.hasItem(url)) {
            CacheItem cacheItem = activity.cacheService.getCacheItem(url);
            if (cacheItem.isCached()) {
              // A record marked cached loses that mark when storage can't be read or its file is
              // no longer found.
              if (!storageReadable || !Audio44076.hasCachedFile(activity, url)) {
                activity.cacheService.setCached(url, false);
                listChanged = true;
              }
            }
          }
        }
      }
    } else { // Audio service is available

      // When the service holds another playlist, currentItem is an empty item, and isCurrent is
      // only used together with playlistActive below.
      boolean playlistActive = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

      AudioItem currentItem;
      if (playlistActive) {
        currentItem = activity.audioService.getCurrentItem();
      } else {
        currentItem = AudioItem.createEmpty(); // Empty
      }

      count = activity.playlist.size();
      for (int index = 0; index < count && !isCancelled(); index++) { // Check each playlist item...

        AudioItem item = activity.playlist.getItem(index);
        if (item == null) continue;
        String url = item.getUri();

        boolean isCurrent = item.isSameAs(currentItem);

        if (activity.cacheService.hasItem(url)) {
          CacheItem cacheItem = activity.cacheService.getCacheItem(url);

          // When storage can't be read, or its cached file is missing, turn off its caching
          if (cacheItem.isCached()) {
            if (!storageReadable || !Audio44076.hasCachedFile(activity, url)) {
              activity.cacheService.setCached(url, false);
              listChanged = true;
            }
          }

          CacheState cacheState = cacheItem.getState();

          // Queued items start downloading only when storage is writable, the item is downloadable
          // and its source is not a live stream.
          if (storageWritable && cacheState == CacheState.QUEUED) {
            if (item.isDownloadable()) {
              if (!item.getSource().isLiveStream()) {
                activity.cacheService.startDownload(item.getUri(), false, false);
              }
            }
          } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
            // A PLAYING or STREAMING record for any item other than the current one of the active
            // playlist is reset to STOPPED, for example after the service moves on to the next
            // track.
            if (!playlistActive || !isCurrent) { // Not the current item of the active playlist
              activity.cacheService.setStatus(url, CacheState.STOPPED);
              listChanged = true;
            }
          }

          // Only the current item of the active playlist gets past this point, whether or not it
          // has a cache record.
          if (!playlistActive || !isCurrent) {
            continue; // Switch to next item
          }
        } else if (!playlistActive || !isCurrent) {
          continue; // Switch to next item
        }

        // Current item of the active playlist: mirror the audio service's playing status
        if (activity.audioService.isPlaying()) {
          // Streaming takes priority over plain playing, and continue skips the PLAYING update
          // below.
          if (activity.audioService.isStreaming()) {
            activity.cacheService.setStatus(url, CacheState.STREAMING);
            listChanged = true;
            continue;
          }

          activity.cacheService.setStatus(url, CacheState.PLAYING);
          listChanged = true;
        } else if (activity.audioService.isPaused()) {
          activity.cacheService.setStatus(url, CacheState.PAUSED);
          listChanged = true;
        }
      }
    }

    return new Boolean(listChanged);
  }

  /**
   * Runs on the UI thread; the adapter redraws only when a record changed and the task was not
   * cancelled.
   */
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
