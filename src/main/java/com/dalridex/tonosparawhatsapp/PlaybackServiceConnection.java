/*
 * Links Audio44075 to the bound AudioService and reconciles playlists. An empty service playlist
 * takes the activity's playlist. A matching one replaces the activity's and the adapter's copy.
 * Both cases set player type 1 and turn auto start off, while a different non-empty service
 * playlist is left untouched. Disconnection only clears serviceBound.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

    final Audio44075 audio;

    PlaybackServiceConnection(Audio44075 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // bind to the playback service
        ServiceBinder binder = (ServiceBinder) service;
        // The cast requires the binder to be a ServiceBinder; any other binder throws
        // ClassCastException.
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();

            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(1);
                audio.audioService.setAutoStart(false);
            } else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                // Adopting the service's instance keeps the activity and its list on the same
                // object the service plays from.
                audio.playlist = servicePlaylist;
                audio.audioService.setPlayerType(1);
                audio.audioService.setAutoStart(false);

                // update active playlist adapter with service playlist
                PlaylistAdapter playlistAdapter =
                    (PlaylistAdapter) audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }

            // Deferred first-track playback runs here once the service is known, in all three
            // playlist cases. Clearing the flag makes it happen only once.
            if (audio.needsInitialSelect) {
                audio.playTrack(0);
                audio.needsInitialSelect = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
