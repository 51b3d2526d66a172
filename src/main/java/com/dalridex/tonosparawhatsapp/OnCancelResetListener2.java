/*
 * Clears the showingTrackInfo flag on the Audio44077 activity given at construction whenever a
 * dialog it is attached to is cancelled.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class OnCancelResetListener2 implements DialogInterface.OnCancelListener {
  private final Audio44077 activity;

  OnCancelResetListener2(Audio44077 activity) {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }
}
