/*
 * On dialog cancel, if Audio44083 has a track-info task, cancels it with interruption, clears it
 * and the pending track info, and removes dialog id 3.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class CancelLoadListener5 implements DialogInterface.OnCancelListener {
	private final Audio44083 activity;

	CancelLoadListener5(Audio44083 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.pendingTrackInfo = null;
			activity.removeDialog(3);
		}
	}
}
