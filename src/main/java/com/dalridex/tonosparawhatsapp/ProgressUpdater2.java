package com.dalridex.tonosparawhatsapp;

/**
 * Updates the Audio44077 seek bar and time label from the service's playback position, then posts
 * updateRunnable again after one second while playback continues. A position of -1 still goes to
 * the bar but shows as 0:00. Without a seek bar it refreshes player state instead; without a
 * service it does nothing.
 */
final class ProgressUpdater2 implements Runnable {
  private final Audio44077 activity;

  ProgressUpdater2(Audio44077 activity) {
    this.activity = activity;
  }

  public final void run() {
    if (activity.audioService == null) {
      return;
    }

    if (activity.seekBar != null) {
      int position = activity.audioService.getCurrentPosition();
      if (position != -1) {
        activity.seekBar.setProgress(position);
        Audio44077.setCurrentTimeText(activity, Audio44077.formatTime(position));
      } else {
        activity.seekBar.setProgress(position);
        Audio44077.setCurrentTimeText(activity, "0:00");
      }

      if (activity.audioService.isPlaying()) {
        // Once playback stops, nothing is reposted, so the updates end until something posts the
        // runnable again.
        activity.seekBar.postDelayed(activity.updateRunnable, 1000L); // Keep things ticking
      }
    } else {
      Audio44077.refreshPlayerState();
    }
  }
}
