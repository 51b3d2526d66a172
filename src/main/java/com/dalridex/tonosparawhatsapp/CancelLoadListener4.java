/*
 * When the dialog is cancelled while an info task exists, cancels it with interruption, clears the
 * task and pending item, and removes dialog id 3; otherwise does nothing.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class CancelLoadListener4 implements DialogInterface.OnCancelListener {
	private final Audio44079 activity;

	CancelLoadListener4(Audio44079 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.trackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
