/*
 * Applies playlist manager broadcasts to an Audio44079 owner. On a loaded or expanded result it
 * takes the playlist from Audio44079_PlaylistManager.getCurrentPlaylist, keeps the owner's current
 * repeat and shuffle modes on it, and refreshes the list, the indicators and possibly the audio
 * service. A not-loaded result falls back to expansion, and an expansion error hides the progress
 * indicator.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44079$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio44079 owner;

	public Audio44079$PlaylistManagerReceiver(final Audio44079 owner) {
		super();
		this.owner = owner;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		PlaylistChangeListener repeatMode;
		ShuffleMode shuffleMode;
		boolean updatePlaylistInService;
		final String action = intent.getAction();
		if ("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before owner.playlist is replaced, so the comparison uses the old playlist.
			// The service is switched only if it has no playlist or holds the same one, so a
			// different playlist already in the service is left alone.
			updatePlaylistInService = owner.audioService != null
				&& (owner.audioService.getPlaylist() == null
					|| owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			// The modes are read before the swap so the user's current settings carry over to the
			// new playlist.
			repeatMode = owner.getRepeatMode();
			shuffleMode = owner.getPlaylistMode();
			Playlist playlist = Audio44079_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setShuffleMode(shuffleMode);
				owner.syncServicePlaylist(owner.playlist);
				owner.updateListAdapter(owner.getListView());
				owner.updateModeIndicators();
				// Only the loaded path saves here; the expanded path does not.
				owner.savePlaylist();
				if (updatePlaylistInService) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.setPlayerType(0);
				}
				owner.refreshSeekBar();
				// After the refresh, a paused playlist item gets its time blinking back.
				if (owner.audioService != null
						&& owner.isPlayingPlaylistItem() &&
						owner.audioService
							.getPlaybackState()
							== PlayerState.Paused) {
					owner.startTimeBlinking();
				}
			}
		}
		else if ("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Any not-loaded result, whatever its status, is answered by expanding the playlist.
			owner.expandPlaylist();
		}
		else if ("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			updatePlaylistInService = owner.audioService != null
				&& (owner.audioService.getPlaylist() == null
					|| owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			repeatMode = owner.getRepeatMode();
			shuffleMode = owner.getPlaylistMode();
			final Playlist playlist = Audio44079_PlaylistManager.getCurrentPlaylist();
			if(playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setShuffleMode(shuffleMode);
				owner.syncServicePlaylist(owner.playlist);
				owner.updateListAdapter(owner.getListView());
				owner.updateModeIndicators();
				if(updatePlaylistInService) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.setPlayerType(0);
				}
			}
			// Hidden even when no playlist came back, so the indicator never stays up after an
			// expansion.
			owner.hideProgressIndicator();
		}
		else if ("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		}
		else if("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			final String statusStr = intent.getStringExtra(
				"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// The STATUS extra must name a PlaylistStatus constant, since valueOf rejects
				// unknown names.
				final PlaylistStatus status = PlaylistStatus.valueOf(
					statusStr);
				switch(status) {
				case ERROR_EXPANDING:
					owner.hideProgressIndicator();
					break;
				case ERROR_LOADING:
					break;
				case ERROR_SAVING:
					break;
				default:
					break;
				}

			}
		}
    }
}
