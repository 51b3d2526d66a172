/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY, reading that activity field when run
 * rather than when constructed.
 */
package com.dalridex.tonosparawhatsapp;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
  private final Audio44076 activity;
  private final ScrollView scrollView;

  ScrollRunnable2(Audio44076 activity, ScrollView scrollView) {
    this.activity = activity;
  	this.scrollView = scrollView;
  }

  public final void run() {
  	scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
