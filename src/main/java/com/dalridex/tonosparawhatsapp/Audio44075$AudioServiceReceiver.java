/*
 * Keeps the activity's playlist screen in step with player broadcasts, but only while the activity
 * reports that it is playing from a playlist. State changes redraw the list rows, and position
 * updates move the seek bar and the elapsed time text. Error broadcasts put their message where
 * the track title is shown.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio44075$AudioServiceReceiver extends BroadcastReceiver {

    final Audio44075 activity;

    public Audio44075$AudioServiceReceiver(Audio44075 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Every broadcast is ignored unless the activity is playing from its playlist.
        if (activity.isPlayingFromPlaylist()) {
            if ("com.dalridex.tonosparawhatsapp.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.STATE");
                int playerType = intent.getIntExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 0);

                BaseAdapter listAdapter =
                        (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    // notifyDataSetChanged makes the list redraw its rows, so each row reflects
                    // the new player state.
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.dalridex.tonosparawhatsapp.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.dalridex.tonosparawhatsapp.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    // The same seek position, formatted by formatTime, updates the current time
                    // shown.
                    Audio44075.setCurrentTime(activity, Audio44075.formatTime(seekPosition));
                } else {
                }

            } else if ("com.dalridex.tonosparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
            } else if ("com.dalridex.tonosparawhatsapp.broadcast.ERROR".equals(action)) {
                String errorMessage =
                        intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
