/*
 * Updates the owning Audio44083 from playback broadcasts, but only while owner.isPlaylistPlaying()
 * is true; anything received otherwise is dropped.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio44083$AudioServiceReceiver extends BroadcastReceiver {

	final Audio44083 owner;

    public Audio44083$AudioServiceReceiver(Audio44083 owner) {
		this.owner = owner;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (owner.isPlaylistPlaying()) {
	        if ("com.dalridex.tonosparawhatsapp.broadcast.STATE_CHANGED".equals(action)) {
	    		String state = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.STATE");
	    		int playerType = intent.getIntExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 0);

	    		// A state change is handled by having the list adapter redraw its rows. If the
	    		// adapter is null, nothing happens.
	    		BaseAdapter listAdapter = (BaseAdapter)owner.getListAdapter();
	    		if (listAdapter != null)
	    			listAdapter.notifyDataSetChanged();
			} else if ("com.dalridex.tonosparawhatsapp.broadcast.POSITION_CHANGED".equals(action)) {
				if (owner.seekBar != null) {
					// A missing position extra reads as 0, which moves the seek bar to its start
					// and passes 0 to formatTime for the time label.
					int seekPosition = intent.getIntExtra("com.dalridex.tonosparawhatsapp.extra.SEEK_POSITION", 0);
					
					owner.seekBar.setProgress(seekPosition);
					owner.setCurrentTime(Audio44083.formatTime(seekPosition)); 
				} else {
				}
			} else if ("com.dalridex.tonosparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.dalridex.tonosparawhatsapp.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes.
			} else if ("com.dalridex.tonosparawhatsapp.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.ERROR_MESSAGE");

				// The error text replaces the track title only when the extra is present.
				if (errorMessage != null)
					owner.setTrackTitle(errorMessage);
        	}
        }
    }
}
