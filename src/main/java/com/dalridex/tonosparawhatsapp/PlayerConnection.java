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
        this.activity.audioService = ((AudioService)((ServiceBinder)binder).getService());
        this.activity.serviceBound = true;
        Audio44073.access$3000();
        if(this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.getCount() != 0) {
                if(this.activity.playlist.matches(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.setMode(1);
                    this.activity.audioService.setClientName(Audio44073.access$4000());
                    Audio44073.access$4000();
                    PlaylistAdapter adapter = ((PlaylistAdapter)this.activity.getListAdapter());
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.setMode(1);
                this.activity.audioService.setClientName(Audio44073.access$4000());
            }

            Audio44073.access$4000();
            if(this.activity.needsInitialSync) {
                Audio44073.access$6300(this.activity);
                Audio44073.access$6400(this.activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
