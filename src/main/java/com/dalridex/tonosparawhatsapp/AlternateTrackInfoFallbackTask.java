/*
 * Shows dialog 2 for an item using only its title and description after closing dialog 3 and
 * clearing the load state on Audio44075. Artist, album, year and shoutcast fields are emptied.
 */
package com.dalridex.tonosparawhatsapp;

final class AlternateTrackInfoFallbackTask implements Runnable {

    final Audio44075 audio;
    final AudioItem item;

    AlternateTrackInfoFallbackTask(Audio44075 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.mediaLoadTask = null;

        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        // Resetting the offset lets the next scroll restore open at the top instead of an earlier
        // track's position.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
