/*
 * Clears the showingTrackInfo flag of an Audio44083 activity when any button of the dialog it
 * listens to is clicked.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class OnClickResetListener4 implements DialogInterface.OnClickListener {
	private final Audio44083 activity;

	OnClickResetListener4(Audio44083 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
