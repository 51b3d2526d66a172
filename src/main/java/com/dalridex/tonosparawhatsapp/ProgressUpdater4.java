/*
 * Sets an Audio44083 activity's seek bar and time label from the service position, reposting
 * refreshRunnable after a second while audio plays.
 */
package com.dalridex.tonosparawhatsapp;

final class ProgressUpdater4 implements Runnable {
	private final Audio44083 activity;

	ProgressUpdater4(Audio44083 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService == null) {
			return;
		}

		if (activity.seekBar != null) {
			int position = activity.audioService.getCurrentPosition();
			// A -1 position is clamped to 0 by the seek bar and shown as "0:00".
			if (position != -1) {
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(Audio44083.formatTime(position));
			} else {
				activity.seekBar.setProgress(position);
				activity.setCurrentTime("0:00");
			}

			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.refreshRunnable, 1000L);
			}
		}
	}
}
