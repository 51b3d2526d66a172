/*
 * Clears the showingTrackInfo flag on Audio44073 when the attached dialog is cancelled, for
 * example by the back key.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

    final Audio44073 audio;

    CancelDialogListener(Audio44073 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
