/*
 * Clears the showingTrackInfo flag of an Audio44079 activity when the dialog it listens to is
 * cancelled.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class OnCancelResetListener3 implements DialogInterface.OnCancelListener {
	private final Audio44079 activity;

	OnCancelResetListener3(Audio44079 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
