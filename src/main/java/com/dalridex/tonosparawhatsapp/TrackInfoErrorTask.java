/*
 * Closes dialog 3 on Audio44073 and shows a long toast saying track info could not be fetched.
 */
package com.dalridex.tonosparawhatsapp;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    final Audio44073 audio;

    TrackInfoErrorTask(Audio44073 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
