/*
 * Updates an Audio44077 screen from playback broadcasts, and does so only while isPlayingPlaylist
 * is true. Each action string leads to one refresh: a list redraw, the seek bar and time text, the
 * now-playing text, or the status text.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio44077$AudioServiceReceiver extends BroadcastReceiver {
    final Audio44077 activity;
    
    public Audio44077$AudioServiceReceiver(final Audio44077 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.dalridex.tonosparawhatsapp.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.STATE");
                intent.getIntExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 0);
                // The cast assumes the list adapter is a BaseAdapter; notifyDataSetChanged makes
                // the rows redraw against the new player state.
                final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.dalridex.tonosparawhatsapp.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar there is nothing to move, so the full set of playback controls
                // is refreshed instead.
                if (this.activity.seekBar != null) {
                    // The seek position also sets the elapsed-time text through formatTime; it is
                    // 0 when the extra is absent.
                    final int seekPosition = intent.getIntExtra("com.dalridex.tonosparawhatsapp.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    Audio44077.setCurrentTimeText(this.activity, Audio44077.formatTime(seekPosition));
                }
                else {
                    Audio44077.updatePlaybackControls();
                }
            }
            else if ("com.dalridex.tonosparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio44077.updateNowPlayingText();
            }
            else if ("com.dalridex.tonosparawhatsapp.broadcast.TRACK_CHANGED".equals(action)) {}
            else if ("com.dalridex.tonosparawhatsapp.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.ERROR_MESSAGE");
                // A broadcast with no message leaves the status text unchanged.
                if (errorMessage != null) {
                    Audio44077.setStatusText(this.activity, errorMessage);
                }
            }
        }
    }
}
