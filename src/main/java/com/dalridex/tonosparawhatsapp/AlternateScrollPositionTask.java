/*
 * Scrolls the given ScrollView to the vertical offset saved in Audio44075.trackInfoScrollY, with
 * the horizontal position fixed at zero.
 */
package com.dalridex.tonosparawhatsapp;

import android.widget.ScrollView;

final class AlternateScrollPositionTask implements Runnable {

    final Audio44075 audio;
    final ScrollView view;

    AlternateScrollPositionTask(Audio44075 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
