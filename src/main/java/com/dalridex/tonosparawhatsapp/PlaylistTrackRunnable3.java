/*
 * Fills an Audio44079 activity's track info from one AudioItem alone, with only its title and
 * description and the other fields and scroll position reset, then removes dialog 3 and shows
 * dialog 2.
 */
package com.dalridex.tonosparawhatsapp;

final class PlaylistTrackRunnable3 implements Runnable {
	private final Audio44079 activity;
	private final AudioItem item;

	PlaylistTrackRunnable3(Audio44079 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
