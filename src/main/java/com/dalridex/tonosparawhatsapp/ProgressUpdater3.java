/*
 * Sets an Audio44079 activity's seek bar and time label from the service position, reposting
 * seekRunnable after a second while audio plays.
 */
package com.dalridex.tonosparawhatsapp;

final class ProgressUpdater3 implements Runnable {
	private final Audio44079 activity;

	ProgressUpdater3(Audio44079 activity) {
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
				activity.setCurrentTimeText(TimeFormatter.format(position));
			} else {
				activity.seekBar.setProgress(position);
				activity.setCurrentTimeText("0:00");
			}

			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.seekRunnable, 1000L);
			}
		}
	}
}
