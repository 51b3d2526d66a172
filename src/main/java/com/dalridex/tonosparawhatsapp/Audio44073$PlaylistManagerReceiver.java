/*
 * Reacts to Audio44073_PlaylistManager broadcasts by swapping the manager's current playlist into
 * the activity and, when allowed, into the bound AudioService. LOADED and EXPANDED both copy the
 * activity's repeat and shuffle modes onto the new playlist, apply it and restore the list
 * position. Only LOADED also saves it, and only EXPANDED hides the refresh progress. NOT_LOADED
 * falls back to expanding the playlist.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44073$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio44073 activity;

    public Audio44073$PlaylistManagerReceiver(Audio44073 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced. The service gets the new
            // playlist only if its own playlist is null or isSamePlaylist matches the activity's
            // current one, so a service holding some other playlist keeps it.
            boolean updateService = (activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            Playlist playlist = Audio44073_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;

                // The replacement takes the activity's current repeat and shuffle choices, so
                // loading carries them over.
                activity.playlist.setRepeatMode(activity.getRepeatMode());
                activity.playlist.setShuffleMode(activity.getShuffleMode());

                activity.applyLoadedPlaylist(activity.playlist);
                activity.restoreListState(activity.getListView());

                activity.savePlaylist();

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(1);
                }
            }
        } else if ("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that produced nothing triggers an expansion instead.
            activity.expandPlaylist();
        } else if ("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = (activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            Playlist playlist = Audio44073_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(activity.getRepeatMode());
                activity.playlist.setShuffleMode(activity.getShuffleMode());

                activity.applyLoadedPlaylist(activity.playlist);
                activity.restoreListState(activity.getListView());

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(1);
                }
            }

            // This runs even when getCurrentPlaylist returned null, so an expansion reply always
            // clears the refresh progress.
            activity.hideRefreshProgress();
        } else if ("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString =
                    intent.getStringExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS");

            // PlaylistStatus.valueOf throws IllegalArgumentException for a name outside the enum.
            // Only ERROR_EXPANDING hides the progress; other error statuses leave it shown.
            if (statusString != null
                    && PlaylistStatus.valueOf(statusString) == PlaylistStatus.ERROR_EXPANDING) {
                activity.hideRefreshProgress();
            }
        }
    }
}
