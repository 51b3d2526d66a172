/*
 * Handles seek bar drags on the playback screen: each user drag updates the current-time label.
 * Touching the bar removes the activity's pending seekRunnable from it. On release, the bar seeks
 * the audio service only when a playlist item is playing, then calls refreshSeekBar.
 */
package com.dalridex.tonosparawhatsapp;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final Audio44079 activity;

	SeekBarListener(Audio44079 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set from code is ignored; only user drags change the label.
		if (fromUser) {
			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		seekBar.removeCallbacks(activity.seekRunnable);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (activity.isPlayingPlaylistItem()) {
			activity.audioService.seekTo(seekBar.getProgress());
		}
		activity.refreshSeekBar();
	}
}
