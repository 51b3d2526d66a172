/*
 * Clears the showingTrackInfo flag on the Audio44077 activity given at construction when a dialog
 * button is clicked, no matter which one.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class OnClickResetListener2 implements DialogInterface.OnClickListener {
  private final Audio44077 activity;

  OnClickResetListener2(Audio44077 activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
    activity.showingTrackInfo = false;
  }
}
