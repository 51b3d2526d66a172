/*
 * Updates an Audio44079 owner's player controls from audio service broadcasts: the seek bar, the
 * play/pause buttons, the time-text blinking and the track title. Every action is ignored unless
 * the owner is playing a playlist item.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio44079$AudioServiceReceiver extends BroadcastReceiver {

	final Audio44079 owner;

	public Audio44079$AudioServiceReceiver(final Audio44079 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if(owner.isPlayingPlaylistItem()) {
			if ("com.dalridex.tonosparawhatsapp.broadcast.STATE_CHANGED".equals(action)) {
				final String stateFromIntent = intent.getStringExtra(
					"com.dalridex.tonosparawhatsapp.extra.STATE");
				intent.getIntExtra(
					"com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the name of a PlayerState constant, since valueOf
				// rejects null and unknown names.
				switch(PlayerState.valueOf(stateFromIntent)) {
				case Playing:
					owner.refreshSeekBar();
					owner.updatePlayPauseButtons(true);
					owner.stopTimeBlinking();
					break;
				// A new track is starting, so its title is taken from the service and the seek bar
				// and time text return to zero.
				case Preparing:
					if (owner.audioService != null) {
						owner.setTrackTitle(owner.audioService.getNowPlayingText());
					}
					owner.updatePlayPauseButtons(true);
					owner.stopTimeBlinking();
					if (owner.seekBar != null) {
						owner.seekBar.setProgress(0);
					}
					owner.setCurrentTimeText("0:00");
					break;
				case Paused:
					owner.updatePlayPauseButtons(false);
					// Blinking the time text marks the paused state; every other state stops it.
					owner.startTimeBlinking();
					break;
				case Stopped:
					owner.resetSeekBar();
					owner.updatePlayPauseButtons(false);
					owner.stopTimeBlinking();
					// On stop, the title is cleared unless it already shows the no_track text.
					if (owner.statusText != null &&
							!owner.statusText.equals(owner.getString(
							R.string.no_track))) {
						owner.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// The list is refreshed after any state change so its rows reflect the new state.
				final BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.dalridex.tonosparawhatsapp.broadcast.POSITION_CHANGED".equals(action)) {
				if (owner.seekBar != null) {
					final int position = intent.getIntExtra(
						"com.dalridex.tonosparawhatsapp.extra.SEEK_POSITION", 0);
					// One position value drives both the seek bar progress and the formatted time
					// text.
					owner.seekBar.setProgress(position);
					owner.setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.dalridex.tonosparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingTextFromIntent = intent.getStringExtra(
					"com.dalridex.tonosparawhatsapp.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track instead. A real text is blanked while
				// playback is stopped, unless the title already shows no_track.
				if (nowPlayingTextFromIntent == null
						|| nowPlayingTextFromIntent.length() == 0) {
					nowPlayingTextFromIntent = owner.getString(
						R.string.no_track);
				}
				else if (owner.audioService != null
						&& owner.audioService.getPlaybackState()
						== PlayerState.Stopped
						&& owner.statusText != null &&
							!owner.statusText.equals(
							owner.getString(R.string.no_track))) {
					nowPlayingTextFromIntent = "";
				}
				owner.setTrackTitle(nowPlayingTextFromIntent);
			}
			else if ("com.dalridex.tonosparawhatsapp.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.dalridex.tonosparawhatsapp.broadcast.ERROR".equals(action)) {
				final String errorText = intent.getStringExtra(
					"com.dalridex.tonosparawhatsapp.extra.ERROR_MESSAGE");
				if(errorText != null) {
					// Errors are shown in the title line; an error without a message leaves the
					// title as it is.
					owner.setTrackTitle(errorText);
				}
			}
		}
	}
}
