/*
 * Each run shows or hides the activity's current-time view and flips the flag, so repeated posting
 * makes it blink; it does nothing while the view is null.
 */
package com.dalridex.tonosparawhatsapp;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
	private final Audio44083 activity;

	BlinkRunnable4(Audio44083 activity) {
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
