/*
 * Relays AudioService playback broadcasts into the Audio44073 activity's UI. A state change
 * redraws the list, a position change moves the seek bar and time label, and an error shows its
 * message as status. Actions other than these three are ignored.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio44073$AudioServiceReceiver extends BroadcastReceiver {

    final Audio44073 activity;

    public Audio44073$AudioServiceReceiver(Audio44073 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts that arrive while the activity reports no active playlist are dropped, not
        // queued for later.
        if (activity.isPlaylistActive()) {
            if ("com.dalridex.tonosparawhatsapp.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter listAdapter =
                        (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.dalridex.tonosparawhatsapp.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // The seek bar may be absent. A missing position extra defaults to 0, and the same
                // value drives both the bar and the formatted time text.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.dalridex.tonosparawhatsapp.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.showCurrentTime(Audio44073.formatTime(seekPosition));
                }
            } else if ("com.dalridex.tonosparawhatsapp.broadcast.ERROR".equals(action)) {
                String errorMessage =
                        intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.ERROR_MESSAGE");

                // An error broadcast without a message extra is ignored, so no blank status is
                // shown.
                if (errorMessage != null) {
                    activity.showStatus(errorMessage);
                }
            }
        }
    }
}
