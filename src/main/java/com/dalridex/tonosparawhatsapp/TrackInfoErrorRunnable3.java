/*
 * Failure path for track info on Audio44079: removes dialog 3 and shows a long toast saying the
 * track info could not be fetched.
 */
package com.dalridex.tonosparawhatsapp;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
	private final Audio44079 activity;

	TrackInfoErrorRunnable3(Audio44079 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
