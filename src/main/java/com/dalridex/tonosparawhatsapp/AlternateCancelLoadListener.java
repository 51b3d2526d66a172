/*
 * When the attached dialog is cancelled, this stops the running media load on Audio44075, drops
 * its target item and removes dialog 3.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class AlternateCancelLoadListener implements DialogInterface.OnCancelListener {

    final Audio44075 audio;

    AlternateCancelLoadListener(Audio44075 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The load handlers null this field when they finish, so a late cancel does nothing.
        if (audio.mediaLoadTask != null) {
            audio.mediaLoadTask.cancel(true);
            audio.mediaLoadTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
