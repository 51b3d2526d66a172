/*
 * When the attached dialog is cancelled, this interrupts the running load task on Audio44073,
 * forgets its pending item and removes dialog 3.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {

    final Audio44073 audio;

    CancelLoadListener(Audio44073 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // This is skipped when no load is running.
        if (audio.loadTask != null) {
            audio.loadTask.cancel(true);
            audio.loadTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}
