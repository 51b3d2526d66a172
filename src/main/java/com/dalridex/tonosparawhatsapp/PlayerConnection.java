/*
 * Links an Audio44073 screen to AudioService. On connect it stores the service and reconciles the
 * two playlists, so that both end up using one list where possible. It can then start the first
 * track. On disconnect it only clears the bound flag.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
    final Audio44073 activity;

    PlayerConnection(Audio44073 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder; any other binder throws
        // ClassCastException here.
        this.activity.audioService = ((AudioService)((ServiceBinder)binder).getService());
        this.activity.serviceBound = true;
        if(this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // If the service already holds tracks, the screen adopts the service's list only when
            // isSamePlaylist matches; otherwise both keep their own lists.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                if(this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.setPlayerType(1);
                    this.activity.audioService.setAutoStart(false);
                    PlaylistAdapter adapter = ((PlaylistAdapter)this.activity.getListAdapter());
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                // The service has no playlist or an empty one, so it takes the screen's list.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.setPlayerType(1);
                this.activity.audioService.setAutoStart(false);
            }

            // Runs after either branch; clearing the flag means playTrack(0) fires only once per
            // pending sync.
            if(this.activity.needsInitialSync) {
                this.activity.playTrack(0);
                this.activity.needsInitialSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioService reference is left in place; only the flag marks it unusable.
        this.activity.serviceBound = false;
    }
}
