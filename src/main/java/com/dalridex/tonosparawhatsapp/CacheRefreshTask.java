/*
 * Background pass that keeps the cache service's records consistent with audio's playlist and with
 * what the audio service is playing. Each item is checked for a cached flag that can no longer be
 * confirmed on storage; with a bound service, queued items may start downloading and playing,
 * streaming or paused states are set from the service. doInBackground returns a Boolean change
 * flag, and onPostExecute redraws the list only when it is true and the task was not cancelled.
 * audio must be set before execute.
 */
package com.dalridex.tonosparawhatsapp;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    Audio44073 audio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] items) {
        boolean update = false;

        // Either dependency missing means no work and no redraw.
        if (audio.playlist == null || audio.cacheService == null) {
            return new Boolean(false);
        }

        // Both storage checks are taken once before the loop rather than per item.
        boolean isStorageReadable = NetworkChecker.isExternalStorageReadable();
        boolean isStorageWritable = NetworkChecker.isExternalStorageWritable();

        if (audio.audioService != null) {
            boolean isPlaylistCurrent = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
            // If the service's playlist is another one, an empty item is compared against instead,
            // and every playing or streaming entry is later stopped because isPlaylistCurrent is
            // false.
            AudioItem currentItem = isPlaylistCurrent ?
                audio.audioService.getCurrentItem() : AudioItem.createEmpty();

            int itemCount = audio.playlist.size();
            // The cancel check is part of the loop condition, so a cancelled task stops between
            // items and returns what it found so far.
            for (int i = 0; i < itemCount && !isCancelled(); i++) {

                AudioItem item = audio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String itemKey = item.getUri();
                boolean itemIsPlaying = item.isSameAs(currentItem);

                if (audio.cacheService.hasItem(itemKey)) {

                    CacheItem cache = audio.cacheService.getCacheItem(itemKey);
                    // Cached stays true only when storage is readable and audio.isCached confirms
                    // the key; e.g. readable storage with isCached false gives !(true && false) =
                    // true and the flag is cleared.
                    if (cache.isCached() && !(isStorageReadable && audio.isCached(itemKey))) {
                        audio.cacheService.setCached(itemKey, false);
                        update = true;
                    }

                    CacheState cacheState = cache.getState();
                    // Downloads start only for queued, downloadable, non-live items on writable
                    // storage, and starting one does not set update.
                    if (isStorageWritable && cacheState == CacheState.QUEUED) {

                        if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                            audio.cacheService.startDownload(item.getUri(), false, false);
                        }
                    } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {

                        // An item still marked playing or streaming is stopped once the service is
                        // no longer on it.
                        if (!isPlaylistCurrent || !itemIsPlaying) {
                            audio.cacheService.setStatus(itemKey, CacheState.STOPPED);
                            update = true;
                        }
                    }
                }

                // Mirror the service's current playback state on the active item
                if (isPlaylistCurrent && itemIsPlaying) {
                    // This runs regardless of hasItem; playing maps to STREAMING or PLAYING by
                    // isStreaming, paused maps to PAUSED, and any other service state changes
                    // nothing.
                    if (audio.audioService.isPlaying()) {

                        if (audio.audioService.isStreaming()) {
                            audio.cacheService.setStatus(itemKey, CacheState.STREAMING);
                        } else {
                            audio.cacheService.setStatus(itemKey, CacheState.PLAYING);
                        }
                        update = true;
                    } else if (audio.audioService.isPaused()) {

                        audio.cacheService.setStatus(itemKey, CacheState.PAUSED);
                        update = true;
                    }

                }

            }
        } else {
            // Check to see if items are still allowed to be cached

            int itemCount = audio.playlist.size();
            // Without a service only stale cached flags are cleared; no downloads start and no
            // playback states are touched.
            for (int i = 0; i < itemCount && !isCancelled(); i++) {

                AudioItem item = audio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String itemKey = item.getUri();
                if (audio.cacheService.hasItem(itemKey)) {
                    CacheItem cache = audio.cacheService.getCacheItem(itemKey);
                    if (cache.isCached() && !(isStorageReadable && audio.isCached(itemKey))) {
                        audio.cacheService.setCached(itemKey, false);
                        update = true;
                    }
                }
            }
        }

        return new Boolean(update);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean needsUpdate = (Boolean) result;

        // The redraw is skipped for a cancelled task even if records changed.
        if (!isCancelled() && needsUpdate) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
