/*
 * Receives track info for an Audio44076 playlist item, fills the activity's track-info fields and
 * replaces dialog 3 with dialog 2. Title and description always come from the playlist item. If
 * track info is null, artist, album and year are left empty.
 */
package com.dalridex.tonosparawhatsapp;

final class PlaylistTrackCallback implements TrackInfoListener {
  private final Audio44076 activity;
  private final AudioItem item;

  PlaylistTrackCallback(Audio44076 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  public final void onTrackInfoLoaded(TrackInfo trackInfo) {
    activity.removeDialog(3);  // Remove progress dialog
    Audio44076.clearTrackInfoItem(activity);
    activity.trackInfoTitle = item.getTitle();  // Use track title from playlist

    if (trackInfo != null) {
      activity.trackInfoArtist = trackInfo.getArtist();
      activity.trackInfoAlbum = trackInfo.getAlbum();
      activity.trackInfoYear = trackInfo.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }

    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();  // Use description from playlist
    Audio44076.resetTrackInfoScroll(activity);

    activity.showingTrackInfo = true;
    // The task reference is cleared after all fields are set and just before dialog 2 is shown.
    Audio44076.clearTrackInfoTask(activity);
    activity.showDialog(2);
  }
}
