/*
 * Blinks the activity's current-time view. Each run shows it if showTimeOnBlink is true and hides
 * it otherwise, then flips the flag. If the view is null, nothing changes, not even the flag.
 */
package com.dalridex.tonosparawhatsapp;

import android.view.View;

final class PlaylistListener implements Runnable {
    final Audio44073 activity;

    PlaylistListener(Audio44073 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Example: with the flag true, the view is shown and the flag becomes false. The next run
        // hides the view and sets the flag back to true.
        boolean visible = false;
        if(this.activity.currentTimeView != null) {
            if(this.activity.showTimeOnBlink) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            if(!this.activity.showTimeOnBlink) {
                visible = true;
            }

            this.activity.showTimeOnBlink = visible;
        }
    }
}
