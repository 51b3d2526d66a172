/*
 * When the loading dialog is cancelled, this stops a running track-info task, clears the pending
 * task and item, and removes dialog 3; with no task, it does nothing.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
  private final Audio44076 activity;

  CancelLoadListener2(Audio44076 activity) {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog) {
    if (activity.trackInfoTask != null) {
      activity.trackInfoTask.cancel(true);
      Audio44076.clearTrackInfoTask(activity);
      Audio44076.clearTrackInfoItem(activity);
      activity.removeDialog(3);
    }
  }
}
