/*
 * Receives stream metadata for an Audio44077 playlist item and fills the activity's track-info
 * fields from it and from the item, then replaces dialog 3 with dialog 2. Online status, listener
 * counts and bitrate are joined into one multi-line text. When no metadata arrives, only playlist
 * data is used and the stream text is empty.
 */
package com.dalridex.tonosparawhatsapp;

final class MetadataCallback implements MetadataListener {
  private final Audio44077 activity;
  private final AudioItem item;

  MetadataCallback(Audio44077 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  public final void onMetadataLoaded(StreamMetadata metadata) {
    activity.removeDialog(3);  // Remove progress dialog
    Audio44077.clearTrackInfoItem(activity);
    // The identity check against StreamMetadata.empty() treats that empty instance the same as
    // null.
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String newLine = System.getProperty("line.separator");
      // Set fields
      if (metadata.getStreamTitle().length() > 0) {  // Metadata includes a title
        // With a stream title, the text is the playlist title, a blank line, then the stream
        // title: "Song" becomes "Song", an empty line, "Live now".
        activity.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getStreamTitle();
      } else {
        activity.trackInfoTitle = item.getTitle();
      }

      // A status code of 0 reads as offline and any other value as online; the five parts are
      // joined with the platform line separator, one per line.
      activity.trackInfoShoutcast = (metadata.getStatusCode() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + newLine +
        activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine +
        activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine +
        activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine +
        activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
    } else { // Metadata not available

      activity.trackInfoTitle = item.getTitle(); // Use track name in playlist

      activity.trackInfoShoutcast = "";
    }

    // Artist, album and year are blanked on both paths, since stream metadata supplies none of
    // them here.
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();  // Use description from playlist
    Audio44077.resetTrackInfoScroll(activity);

    activity.showingTrackInfo = true;
    // The task reference is cleared after all fields are set and just before dialog 2 is shown.
    Audio44077.clearTrackInfoTask(activity);
    activity.showDialog(2);
  }
}
