package com.dalridex.tonosparawhatsapp;

/**
 * Updates the Audio44076 progress bar and time label from the service's playback position, then
 * posts updateRunnable again after one second while playback continues. A position of -1 still
 * goes to the bar but shows as 0:00. Without a progress bar it refreshes player state instead;
 * without a service it does nothing.
 */
final class ProgressUpdater implements Runnable {
  private final Audio44076 activity;

  ProgressUpdater(Audio44076 activity) {
    this.activity = activity;
  }

  public final void run() {
    if (activity.audioService == null) {
      return;
    }

    if (activity.progressBar != null) {
      int position = activity.audioService.getCurrentPosition();
      if (position != -1) {
        activity.progressBar.setProgress(position);
        Audio44076.setCurrentTimeText(activity, Audio44076.formatTime(position));
      } else {
        activity.progressBar.setProgress(position);
        Audio44076.setCurrentTimeText(activity, "0:00");
      }

      if (activity.audioService.isPlaying()) {
        // Once playback stops, nothing is reposted, so the updates end until something posts the
        // runnable again.
        activity.progressBar.postDelayed(activity.updateRunnable, 1000L); // Keep things ticking
      }
    } else {
      Audio44076.refreshPlayerState();
    }
  }
}
