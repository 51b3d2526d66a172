/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist replaces the
 * activity's own, keeping its repeat and shuffle modes, and may be handed to the audio service. A
 * load that finds nothing starts an expand, and an expand error hides the refresh progress.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44075$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio44075 activity;

    public Audio44075$PlaylistManagerReceiver(Audio44075 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PlaylistStatus status = null;

        if ("com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one: the service is re-pointed only if it had no playlist or was
            // playing that same one.
            boolean initializeAudioService = (activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // The activity's current repeat and shuffle modes are read first and applied to the
            // new playlist, so the user's choices carry over.
            PlaylistChangeListener repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio44075_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                Audio44075.updateServicePlaylist(activity, activity.playlist);
                activity.restoreListPosition(activity.getListView());

                // Only the load path saves the playlist; the expanded path below skips this step.
                activity.savePlaylist();

                if (initializeAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(1);
                }
            }
        } else if ("com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When the load produced nothing usable, the activity falls back to building the
            // playlist by expansion.
            activity.expandPlaylist();
        } else if ("com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean initializeAudioService = (activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            PlaylistChangeListener repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio44075_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                Audio44075.updateServicePlaylist(activity, activity.playlist);
                activity.restoreListPosition(activity.getListView());

                if (initializeAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(1);
                }
            }

            // The progress is hidden even when no playlist was available.
            activity.hideRefreshProgress();
        } else if ("com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString =
                    intent.getStringExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS");

            if (statusString != null) {
                // valueOf throws IllegalArgumentException if the string names no PlaylistStatus
                // constant.
                status = PlaylistStatus.valueOf(statusString);

                // Only ERROR_EXPANDING hides the refresh progress; other statuses change nothing
                // here.
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                }
            }
        }
    }
}
