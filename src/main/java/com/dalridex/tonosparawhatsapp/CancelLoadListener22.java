/*
 * When the dialog is cancelled, stops the running track-info task, clears the activity's task and
 * item, and removes managed dialog 3 so it is rebuilt when next shown.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class CancelLoadListener22 implements DialogInterface.OnCancelListener {
  private final Audio44077 activity;

  CancelLoadListener22(Audio44077 activity) {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog) {
    if (activity.trackInfoTask != null) {
      activity.trackInfoTask.cancel(true);
      Audio44077.clearTrackInfoTask(activity);
      Audio44077.clearTrackInfoItem(activity);
      activity.removeDialog(3);
    }
  }
}
