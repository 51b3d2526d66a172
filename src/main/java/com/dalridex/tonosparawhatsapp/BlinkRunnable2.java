/*
 * Each run flips the Audio44077 current-time view between visible and invisible, toggling the
 * shared showTimeOnBlink flag so repeated posts make the time blink; nothing happens while the
 * view is null.
 */
package com.dalridex.tonosparawhatsapp;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
  private final Audio44077 activity;

  BlinkRunnable2(Audio44077 activity) {
    this.activity = activity;
  }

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
