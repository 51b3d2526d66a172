/*
 * Refreshes the seek bar and the time label from the audio service's current position. While
 * playback continues, it posts the activity's updateRunnable again one second later. Without a
 * service or seek bar it does nothing and posts nothing, so the update loop stops.
 */
package com.dalridex.tonosparawhatsapp;

final class ScrollRunnable implements Runnable {
    final Audio44073 activity;

    ScrollRunnable(Audio44073 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(this.activity.audioService != null) {
            if(this.activity.seekBar != null) {
                int position = this.activity.audioService.getCurrentPosition();
                if(position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.showCurrentTime(Audio44073.formatTime(position));
                }
                else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.showCurrentTime("0:00");
                }

                // The repost happens only while playing, so pausing or stopping ends the
                // once-per-second updates after one last refresh.
                if(this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.updateRunnable, 1000);
                }
            }
            else {
            }
        }
    }
}
