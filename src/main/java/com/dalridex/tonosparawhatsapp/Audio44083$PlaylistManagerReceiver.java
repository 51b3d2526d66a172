/*
 * Reacts to playlist-manager broadcasts for the owning Audio44083. After a load or expansion, it
 * takes the playlist from Audio44083_PlaylistManager.getCurrentPlaylist, keeps the owner's current
 * repeat and shuffle modes on it, refreshes the list and may hand it to the audio service. A
 * failed load falls back to expanding.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44083$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio44083 owner;
	
    public Audio44083$PlaylistManagerReceiver(Audio44083 owner) {
		this.owner = owner;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean updatePlaylistInService = false;
			// This is decided before owner.playlist is replaced, because isSamePlaylist compares
			// against the old one. The service gets the new playlist only if it is non-null and
			// either has no playlist or holds that old one.
			if (owner.audioService != null)
				updatePlaylistInService = (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			// In case the playlist was loaded in the background...
			PlaylistChangeListener repeatMode = owner.currentRepeatMode();
			ShuffleMode shuffleMode = owner.currentShuffleMode(); 
        	Playlist loadedPlaylist = Audio44083_PlaylistManager.getCurrentPlaylist();
        	if (loadedPlaylist != null) {
		   		owner.playlist = loadedPlaylist;
		   		owner.playlist.setRepeatMode(repeatMode);
		   		owner.playlist.setShuffleMode(shuffleMode);
		   		owner.onPlaylistLoaded(owner.playlist);
	            owner.populateList(owner.getListView());
	            // Only the loaded branch calls owner.savePlaylist; the expanded branch below does
	            // not.
	            owner.savePlaylist();
	            if (updatePlaylistInService) {
	            	owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.setPlayerType(1);
				}

        	}
        } else if ("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Playlist doesn't exist or there was an error loading. Expand instead.
			owner.expandPlaylist();
		} else if ("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updatePlaylistInService = false;
			if (owner.audioService != null)
				updatePlaylistInService = (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			PlaylistChangeListener repeatMode = owner.currentRepeatMode();
			ShuffleMode shuffleMode = owner.currentShuffleMode(); 
        	Playlist expandedPlaylist = Audio44083_PlaylistManager.getCurrentPlaylist();			
			
			if (expandedPlaylist != null) {
		   		owner.playlist = expandedPlaylist;
		   		owner.playlist.setRepeatMode(repeatMode);
		   		owner.playlist.setShuffleMode(shuffleMode);
		   		owner.onPlaylistLoaded(owner.playlist);
	            owner.populateList(owner.getListView());
	            if (updatePlaylistInService) {
	            	owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.setPlayerType(1);
				}			
			}
			// Runs even when no expanded playlist is available, so the progress indicator is
			// hidden once expansion reports back.
			owner.hideRefreshProgress();
		} else if ("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusExtra = intent.getStringExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS");
			if (statusExtra != null) {
				// valueOf throws IllegalArgumentException for a name that matches no constant. Of
				// the statuses, only ERROR_EXPANDING triggers an action here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
				
				switch (status) {
					case ERROR_EXPANDING:
						owner.hideRefreshProgress();
						break;
				}
			}
		}
    }
}
