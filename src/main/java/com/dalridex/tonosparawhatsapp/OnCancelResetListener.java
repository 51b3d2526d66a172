/*
 * Clears the showingTrackInfo flag on the Audio44076 activity given at construction whenever a
 * dialog it is attached to is cancelled.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class OnCancelResetListener implements DialogInterface.OnCancelListener {
  private final Audio44076 activity;

  OnCancelResetListener(Audio44076 activity) {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }
}
