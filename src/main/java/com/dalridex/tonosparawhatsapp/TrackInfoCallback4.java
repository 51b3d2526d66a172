/*
 * Does the same as TrackInfoCallback3 for an Audio44083 screen, clearing pendingTrackInfo and
 * trackInfoTask, filling the track-info fields and opening dialog 2.
 */
package com.dalridex.tonosparawhatsapp;

final class TrackInfoCallback4 implements TrackInfoListener {
	private final Audio44083 activity;
	private final AudioItem item;

	TrackInfoCallback4(Audio44083 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.pendingTrackInfo = null;
		activity.trackInfoTitle = item.getTitle();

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
		// Zeroing the stored offset makes ScrollRunnable5, which scrolls to trackInfoScrollY, put
		// a freshly opened info view at the top.
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
