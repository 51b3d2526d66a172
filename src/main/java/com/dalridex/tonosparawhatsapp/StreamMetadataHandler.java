/*
 * Turns stream metadata for an item into the track fields on Audio44075 and shows dialog 2 after
 * closing dialog 3. Artist, album and year are always emptied. The shoutcast field gets a
 * multi-line status summary only when real metadata arrived.
 */
package com.dalridex.tonosparawhatsapp;

final class StreamMetadataHandler implements MetadataListener {

    final Audio44075 audio;
    final AudioItem item;

    StreamMetadataHandler(Audio44075 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;

        // Both null and the instance returned by StreamMetadata.empty() mean no metadata, so the
        // title stays plain and the status text is empty.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            audio.trackTitle = item.getTitle();
            audio.trackShoutcast = "";
        } else {
            String EOL = System.getProperty("line.separator");
            // A non-empty stream title goes after a blank line, so "Radio X" with stream title
            // "Song A" becomes "Radio X", EOL, EOL, "Song A".
            if (metadata.getStreamTitle().length() > 0) {
                audio.trackTitle = item.getTitle() + EOL + EOL + metadata.getStreamTitle();
            } else {
                audio.trackTitle = item.getTitle();
            }

            // Status code 0 gives the offline text and any other code the online text. After it
            // come one line for current and unique listeners, then one each for peak, max and
            // bitrate, joined by the platform line separator.
            audio.trackShoutcast = new StringBuilder()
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

        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.mediaLoadTask = null;
        audio.showDialog(2);
    }
}
