/*
 * Refreshes the seek bar and current-time text on Audio44075 from the service's playback position.
 * While playback continues, it posts refreshRunnable again one second later.
 */
package com.dalridex.tonosparawhatsapp;

final class PlaybackProgressTask implements Runnable {

    final Audio44075 audio;

    PlaybackProgressTask(Audio44075 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) {
            return;
        }

        if (audio.seekBar != null) {
            int mediaPosition = audio.audioService.getCurrentPosition();
            // A position of -1 is still written to the bar, but the time text shows 0:00 instead
            // of a formatted -1.
            if (mediaPosition != -1) {
                audio.seekBar.setProgress(mediaPosition);
                Audio44075.setCurrentTime(audio, Audio44075.formatTime(mediaPosition));
            } else {
                audio.seekBar.setProgress(mediaPosition);
                Audio44075.setCurrentTime(audio, "0:00");
            }

            // Once playback stops, the refresh chain ends until refreshRunnable is posted again.
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.refreshRunnable, 1000L);
            }
        } else {
        }
    }
}
