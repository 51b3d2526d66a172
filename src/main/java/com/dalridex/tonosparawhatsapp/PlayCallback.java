/*
 * Receives stream metadata for one audio item and fills the activity's track-info fields from it.
 * It then closes dialog 3 and opens dialog 2. With no usable metadata, the title is the item's own
 * title and the status text is empty. Otherwise the stream title is added to the title, and a
 * multi-line status text is built.
 */
package com.dalridex.tonosparawhatsapp;

final class PlayCallback implements MetadataListener {
    final Audio44073 activity;
    final AudioItem item;

    PlayCallback(Audio44073 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        // Dialog 3 is removed and pendingItem is cleared before the fields are rebuilt, so a
        // second callback for the same item finds nothing pending.
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        // Both null and the shared empty instance count as having no metadata. The empty case is
        // matched by reference, not by contents.
        if(metadata == null || metadata == StreamMetadata.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }
        else {
            String separator = System.getProperty("line.separator");
            if(metadata.getStreamTitle().length() > 0) {
                // Example: item title "Radio" and stream title "Song" give "Radio", two line
                // separators, then "Song", so one blank line sits between them.
                this.activity.trackInfoTitle = this.item.getTitle() + separator + separator + metadata.getStreamTitle();
            }
            else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }

            StringBuilder builder = new StringBuilder();
            // Any non-zero status code picks the online text; only 0 picks offline.
            if(metadata.getStatusCode() != 0) {
                builder.append(this.activity.getString(R.string.metadata_status_online));
            }
            else {
                builder.append(this.activity.getString(R.string.metadata_status_offline));
            }

            // The finished status text has five lines, joined by the platform line separator:
            // status, current and unique listeners, peak, maximum, and bitrate.
            builder.append(separator);
            builder.append(this.activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            builder.append(separator);
            builder.append(this.activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            builder.append(separator);
            builder.append(this.activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            builder.append(separator);
            builder.append(this.activity.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            this.activity.trackInfoShoutcast = builder.toString();
        }

        // Artist, album and year are blanked on each call so no values from a previous track show
        // up. Resetting the scroll position opens the info at its top.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // loadTask is cleared before showDialog, so the dialog opens with no load marked as
        // running.
        this.activity.loadTask = null;
        this.activity.showDialog(2);
    }
}
