/*
 * Runnable that toggles currentTimeView between visible and invisible each time it runs, flipping
 * showTimeOnBlink so repeated runs make the time blink.
 */
package com.dalridex.tonosparawhatsapp;

import android.view.View;

final class ProgressBlinkTask implements Runnable {

    final Audio44075 audio;

    ProgressBlinkTask(Audio44075 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
           // With no view nothing happens and the flag is not flipped, so blinking resumes from
           // the same phase once a view exists.
           if (audio.currentTimeView != null) {
            if (audio.showTimeOnBlink) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.showTimeOnBlink = !audio.showTimeOnBlink;
           }
    }
}
