/*
 * Applies playlist-manager broadcasts to an Audio44077 instance. A loaded or expanded result is
 * fetched from Audio44077_PlaylistManager.getLoadedPlaylist and takes over the instance's
 * playlist, keeping its current repeat and shuffle modes, then the list, the service and the
 * displays are refreshed. A not-loaded result calls the instance's expandPlaylist instead. Error
 * broadcasts only clear the progress indicator, and only when the status is ERROR_EXPANDING.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44077$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio44077 activity;
    
    public Audio44077$PlaylistManagerReceiver(final Audio44077 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out against the old playlist before it is replaced: the audio service is
            // updated only when it holds no playlist or the same one, so a different playlist
            // already in the service is left as it is.
            boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            // Modes are read before the playlist is replaced so that the current settings carry
            // over to the new one.
            final PlaylistChangeListener repeatMode = this.activity.getRepeatMode();
            final ShuffleMode shuffleMode = this.activity.getShuffleMode();
            final Playlist loadedPlaylist = Audio44077_PlaylistManager.getLoadedPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                Audio44077.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio44077.updateList(this.activity, this.activity.getListView());
                // Only the loaded branch saves the playlist through the instance; the expanded
                // branch skips this step.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.setPlayerType(1);
                }
                Audio44077.refreshPlayerState();
                Audio44077.updatePlaybackControls();
                Audio44077.updateCacheDisplay();
            }
        }
        else if ("com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expansion is requested here; its expanded or ERROR_EXPANDING broadcast later hides
            // the progress indicator.
            this.activity.expandPlaylist();
        }
        else if ("com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            final PlaylistChangeListener repeatMode = this.activity.getRepeatMode();
            final ShuffleMode shuffleMode = this.activity.getShuffleMode();
            final Playlist loadedPlaylist = Audio44077_PlaylistManager.getLoadedPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                Audio44077.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio44077.updateList(this.activity, this.activity.getListView());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.setPlayerType(1);
                }
                Audio44077.updateCacheDisplay();
            }
            // Runs even when no playlist was returned, so every expanded broadcast clears the
            // indicator.
            this.activity.hideProgressIndicator();
        }
        else if ("com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {}
        else if ("com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusName = intent.getStringExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for a name that is not a PlaylistStatus constant; every status
                // except ERROR_EXPANDING is ignored.
                switch (PlaylistStatus.valueOf(statusName)) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
