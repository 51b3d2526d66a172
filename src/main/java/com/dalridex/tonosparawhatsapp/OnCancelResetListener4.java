/*
 * Clears the showingTrackInfo flag of an Audio44083 activity when the dialog it listens to is
 * cancelled.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class OnCancelResetListener4 implements DialogInterface.OnCancelListener {
	private final Audio44083 activity;

	OnCancelResetListener4(Audio44083 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
