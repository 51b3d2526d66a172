/*
 * Shows dialog 2 for an item using only its title and description after closing dialog 3 and
 * clearing the pending load on Audio44073. Artist, album, year and shoutcast fields are emptied.
 */
package com.dalridex.tonosparawhatsapp;

final class TrackInfoFallbackTask implements Runnable {

    final Audio44073 audio;
    final AudioItem item;

    TrackInfoFallbackTask(Audio44073 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.loadTask = null;

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Resetting the offset lets the next scroll restore open at the top instead of an earlier
        // track's position.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
