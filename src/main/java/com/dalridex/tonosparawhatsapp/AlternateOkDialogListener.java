/*
 * Clears the showingTrackInfo flag on Audio44075 when any button of the attached dialog is
 * clicked, whichever button it is.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class AlternateOkDialogListener implements DialogInterface.OnClickListener {

    final Audio44075 audio;

    AlternateOkDialogListener(Audio44075 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
