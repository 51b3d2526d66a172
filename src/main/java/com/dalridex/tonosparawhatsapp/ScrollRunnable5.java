/*
 * Scrolls the given scroll view to the vertical offset held in the activity's trackInfoScrollY
 * field, keeping the horizontal position at zero.
 */
package com.dalridex.tonosparawhatsapp;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
	private final Audio44083 activity;
	private final ScrollView scrollView;

	ScrollRunnable5(Audio44083 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
