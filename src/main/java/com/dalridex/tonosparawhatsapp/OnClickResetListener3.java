/*
 * Clears the showingTrackInfo flag of an Audio44079 activity when any button of the dialog it
 * listens to is clicked.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class OnClickResetListener3 implements DialogInterface.OnClickListener {
	private final Audio44079 activity;

	OnClickResetListener3(Audio44079 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
