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
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;

        Audio44075.getTag();

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();

            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlaybackMode(1);
                audio.audioService.seekTo(Audio44075.getPlaybackIndex());
            } else if (audio.playlist.differsFrom(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.setPlaybackMode(1);
                audio.audioService.seekTo(Audio44075.getPlaybackIndex());

                Audio44075.getPlaybackIndex();

                // update active playlist adapter with service playlist
                PlaylistAdapter playlistAdapter =
                    (PlaylistAdapter) audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }

            Audio44075.getPlaybackIndex();

            if (audio.needsInitialSelect) {
                audio.updateSeekBar();
                audio.resetProgressCountdownTask();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
