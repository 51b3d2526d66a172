/*
 * Scrolls the given ScrollView to the vertical offset saved in Audio44073.trackInfoScrollY,
 * keeping the horizontal position at zero.
 */
package com.dalridex.tonosparawhatsapp;

import android.widget.ScrollView;

final class ScrollPositionTask implements Runnable {

    final Audio44073 audio;
    final ScrollView view;

    ScrollPositionTask(Audio44073 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
