/*
 * Dialog click handler that clears audio's showingTrackInfo flag on any click, whichever button
 * index is passed.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {

    final Audio44073 audio;

    OkDialogListener(Audio44073 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
