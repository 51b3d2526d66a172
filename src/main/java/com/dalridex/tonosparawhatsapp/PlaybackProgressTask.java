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
            int mediaPosition = audio.audioService.getProgress();
            if (mediaPosition != -1) {
                audio.seekBar.setProgress(mediaPosition);
                audio.updateProgress(Audio44075.formatTrackDuration(mediaPosition));
            } else {
                audio.seekBar.setProgress(mediaPosition);
                audio.updateProgress("0:00");
            }

            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.refreshRunnable, 1000L);
            }
        } else {
            Audio44075.getTag();
        }
    }
}
