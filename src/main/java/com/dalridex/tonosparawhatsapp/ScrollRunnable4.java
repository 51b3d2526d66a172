/*
 * Restores an Audio44079 activity's saved trackInfoScrollY as a ScrollView's vertical offset, with
 * the horizontal offset at 0.
 */
package com.dalridex.tonosparawhatsapp;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
	private final Audio44079 activity;
	private final ScrollView scrollView;

	ScrollRunnable4(Audio44079 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
