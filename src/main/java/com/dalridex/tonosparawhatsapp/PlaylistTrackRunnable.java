/*
 * Shows dialog 2 for an Audio44076 item using only its playlist title and description, with
 * artist, album, year and stream text blank. Before that it removes dialog 3 and clears the
 * pending item and task.
 */
package com.dalridex.tonosparawhatsapp;

final class PlaylistTrackRunnable implements Runnable {
  private final Audio44076 activity;
  private final AudioItem item;

  PlaylistTrackRunnable(Audio44076 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  public final void run() {
    activity.removeDialog(3);  // Remove progress dialog
    Audio44076.clearTrackInfoItem(activity);
    Audio44076.clearTrackInfoTask(activity);
    activity.trackInfoTitle = item.getTitle();  // Use track title from playlist
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();  // Description from playlist
    Audio44076.resetTrackInfoScroll(activity);

    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
