/*
 * Receives loaded track info for an item and fills the trackInfo fields on Audio44073 from it. It
 * closes dialog 3, copies the item's title and description plus the loaded artist, album and year,
 * then clears the load task and shows dialog 2.
 */
package com.dalridex.tonosparawhatsapp;

final class TrackInfoHandler implements TrackInfoListener {

    final Audio44073 audio;
    final AudioItem item;

    TrackInfoHandler(Audio44073 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        audio.removeDialog(3);
        audio.pendingItem = null;

        audio.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog. The tag fields become empty strings so no values
        // from an earlier track remain.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.loadTask = null;
        audio.showDialog(2);
    }
}
