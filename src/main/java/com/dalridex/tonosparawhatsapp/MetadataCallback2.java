/*
 * Fills an Audio44079 activity's track info from the stream metadata loaded for one AudioItem,
 * then removes dialog 3 and shows dialog 2.
 */
package com.dalridex.tonosparawhatsapp;

final class MetadataCallback2 implements MetadataListener {
	private final Audio44079 activity;
	private final AudioItem item;

	MetadataCallback2(Audio44079 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
		activity.removeDialog(3);
		activity.trackInfoItem = null;
		// Null and the shared empty instance both count as no metadata: only the item title is
		// shown and the status text is blank.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newLine = System.getProperty("line.separator");
			// A stream title goes below the item title after one blank line.
			if (metadata.getStreamTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getStreamTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}

			// A status code of 0 reads as offline and any other value as online; listener counts,
			// peak, max and bitrate follow, one per line.
			activity.trackInfoShoutcast = (metadata.getStatusCode() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + newLine +
				activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine +
				activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine +
				activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine +
				activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.infoTask = null;
		activity.showDialog(2);
	}
}
