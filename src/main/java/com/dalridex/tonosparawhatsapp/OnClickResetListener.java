/*
 * Clears the showingTrackInfo flag on the Audio44076 activity given at construction when a dialog
 * button is clicked, no matter which one.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class OnClickResetListener implements DialogInterface.OnClickListener {
  private final Audio44076 activity;

  OnClickResetListener(Audio44076 activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
    activity.showingTrackInfo = false;
  }
}
