/*
 * Each run shows or hides the activity's current-time view and flips the flag, so repeated posting
 * makes it blink; it does nothing while the view is null.
 */
package com.dalridex.tonosparawhatsapp;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
	private final Audio44079 activity;

	BlinkRunnable3(Audio44079 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.showTimeOnBlink) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.showTimeOnBlink = !activity.showTimeOnBlink;
		}
	}
}
