/*
 * Clears the showingTrackInfo flag on Audio44075 when the attached dialog is cancelled, for
 * example by the back key.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class AlternateCancelDialogListener implements DialogInterface.OnCancelListener {

    final Audio44075 audio;

    AlternateCancelDialogListener(Audio44075 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
