/*
 * Receives loaded track info for an item and fills the track fields on Audio44075 from it. It
 * closes dialog 3, copies the item's title and description plus the loaded artist, album and year,
 * and then shows dialog 2.
 */
package com.dalridex.tonosparawhatsapp;

final class AlternateTrackInfoHandler implements TrackInfoListener {

    final Audio44075 audio;
    final AudioItem item;

    AlternateTrackInfoHandler(Audio44075 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;

        audio.trackTitle = item.getTitle();
        // A null info still shows the dialog. The tag fields become empty strings so no values
        // from an earlier track remain.
        if (info != null) {
            audio.trackArtist = info.getArtist();
            audio.trackAlbum = info.getAlbum();
            audio.trackYear = info.getYear();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.mediaLoadTask = null;
        audio.showDialog(2);
    }
}
