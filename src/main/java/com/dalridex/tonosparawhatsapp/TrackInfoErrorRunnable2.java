/*
 * Removes dialog 3 on the Audio44077 activity and shows a long toast saying that track info could
 * not be loaded.
 */
package com.dalridex.tonosparawhatsapp;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
  private final Audio44077 activity;

  TrackInfoErrorRunnable2(Audio44077 activity) {
    this.activity = activity;
  }

  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
