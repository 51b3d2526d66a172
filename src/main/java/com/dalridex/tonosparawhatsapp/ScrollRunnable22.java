/*
 * Restores an Audio44077 activity's saved trackInfoScrollY as a ScrollView's vertical offset, with
 * the horizontal offset at 0.
 */
package com.dalridex.tonosparawhatsapp;

import android.widget.ScrollView;

final class ScrollRunnable22 implements Runnable {
  private final Audio44077 activity;
  private final ScrollView scrollView;

  ScrollRunnable22(Audio44077 activity, ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  public final void run() {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
