/*
 * Callback that turns loaded stream metadata into the track-info fields on audio and then opens
 * dialog 2. Dialog 3 is removed first, the title is built from the item plus any stream title, and
 * the status block lists online state, listener counts and bitrate, one per line. Null or empty
 * metadata falls back to the item title with an empty status block.
 */
package com.dalridex.tonosparawhatsapp;

final class AlternateStreamMetadataHandler implements MetadataListener {

    final Audio44076 audio;
    final AudioItem item;

    AlternateStreamMetadataHandler(Audio44076 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        audio.removeDialog(3);
        Audio44076.clearTrackInfoItem(audio);

        // The empty case is matched by reference against the shared StreamMetadata.empty()
        // instance as well as by null.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String EOL = System.getProperty("line.separator");
            // An empty stream title adds nothing; otherwise two line separators put it on its own
            // paragraph under the item title.
            if (metadata.getStreamTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + EOL + EOL + metadata.getStreamTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }

            audio.trackInfoShoutcast = new StringBuilder()
                .append(
                    metadata.getStatusCode() == 0 ?
                    audio.getString(R.string.metadata_status_offline) :
                    audio.getString(R.string.metadata_status_online))
                .append(EOL)
                .append(audio.getString(R.string.metadata_current_listeners,
                                        metadata.getCurrentListeners(),
                                        metadata.getUniqueListeners()))
                .append(EOL)
                .append(audio.getString(R.string.metadata_peak_listeners,
                                        metadata.getPeakListeners()))
                .append(EOL)
                .append(audio.getString(R.string.metadata_max_listeners,
                                        metadata.getMaxListeners()))
                .append(EOL)
                .append(audio.getString(R.string.metadata_bitrate,
                                        metadata.getBitrate()))
                .toString();
        }

        // These fields are reset to empty so no values from a previously shown item remain in the
        // dialog.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();

        Audio44076.resetTrackInfoScroll(audio);

        // The flag is raised before the dialog is shown so it is already set when the dialog
        // opens.
        audio.showingTrackInfo = true;
        Audio44076.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }
}
