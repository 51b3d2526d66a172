/*
 * Hooks an Audio44083 activity to AudioService once bound, like the Audio44079 variant but with
 * player type 1. It adopts a matching service playlist or hands over the activity's own when the
 * service has none, leaving a different non-empty one alone. A pending restore then plays the
 * first track, and no seek bar refresh follows.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection4 implements ServiceConnection {
	private final Audio44083 activity;

	PlaylistServiceConnection4(Audio44083 activity) {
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
				activity.playlist = servicePlaylist;
				activity.audioService.setPlayerType(1);
				activity.audioService.setAutoStart(false);

				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		} else {
			activity.audioService.setPlaylist(activity.playlist);
			activity.audioService.setPlayerType(1);
			activity.audioService.setAutoStart(false);
		}

		// Cleared after the call, so a later reconnect does not replay the restore.
		if (activity.restorePending) {
			activity.playFirstTrack();
			activity.restorePending = false;
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}
}
