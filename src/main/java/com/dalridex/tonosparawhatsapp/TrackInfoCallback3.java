/*
 * Handles loaded track info for an Audio44079 screen. It removes dialog 3 and clears the
 * activity's trackInfoItem and infoTask. It fills the track-info fields from the item and the
 * loaded info, resets the scroll offset to zero and shows dialog 2.
 */
package com.dalridex.tonosparawhatsapp;

final class TrackInfoCallback3 implements TrackInfoListener {
	private final Audio44079 activity;
	private final AudioItem item;

	TrackInfoCallback3(Audio44079 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.trackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();

		// When no info was loaded, artist, album and year become empty strings, and title and
		// description still come from the item.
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
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.infoTask = null;
		activity.showDialog(2);
	}
}
