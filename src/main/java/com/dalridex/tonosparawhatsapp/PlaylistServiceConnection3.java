/*
 * Hooks an Audio44079 activity to AudioService once bound. It keeps the service, then adopts the
 * service's playlist when it matches the activity's, or hands the activity's playlist over when
 * the service has none, setting player type 0 and auto start off in both cases; a different
 * non-empty service playlist is left alone. Afterwards a pending sync plays track 0 and the seek
 * bar is refreshed.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3 implements ServiceConnection {
	private final Audio44079 activity;

	PlaylistServiceConnection3(Audio44079 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		activity.serviceBound = true;

		if (activity.playlist == null || activity.audioService == null) {
			return;
		}

		Playlist servicePlaylist = activity.audioService.getPlaylist();
		if (servicePlaylist != null && servicePlaylist.size() != 0) {
			if (activity.playlist.isSamePlaylist(servicePlaylist)) {
				// One shared Playlist object keeps the activity, adapter and service in step.
				activity.playlist = servicePlaylist;
				activity.audioService.setPlayerType(0);
				activity.audioService.setAutoStart(false);

				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		} else {
			activity.audioService.setPlaylist(activity.playlist);
			activity.audioService.setPlayerType(0);
			activity.audioService.setAutoStart(false);
		}

		if (activity.pendingPlaylistSync) {
			activity.playTrack(0);
			activity.pendingPlaylistSync = false;
		}
		activity.refreshSeekBar();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}
}
