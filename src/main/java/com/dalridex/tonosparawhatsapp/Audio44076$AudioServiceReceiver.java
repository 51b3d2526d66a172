/*
 * Turns playback broadcasts into updates of the activity's views, and does nothing while the
 * activity reports itself inactive. A state change redraws the list through its adapter. A
 * position change moves the progress bar and the elapsed-time text, or refreshes the full control
 * set when there is no progress bar. Text changes and error messages go to the activity's own
 * display methods.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Inner subclass of BroadcastReceiver for use with the AudioService.
 * 
 * The receiver is notified of AudioService events in its onReceive() method.
 */
public class Audio44076$AudioServiceReceiver
extends BroadcastReceiver
{
  final Audio44076 activity;
  
  public Audio44076$AudioServiceReceiver(Audio44076 activity)
  {
    this.activity = activity;
  }

  /**
   * Handles AudioService event notifications.
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
    final String action = intent.getAction();
    if (activity.isActive())
    {
	    if ("com.dalridex.tonosparawhatsapp.broadcast.STATE_CHANGED".equals(action))
	    {
	      // Update the content of the list when the player's state changes.
	      String stateName = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.STATE");
	      int playerType = intent.getIntExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", 0);
	      BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	      if (adapter != null)
	      {
	        // Redrawing every row lets each one reflect the player's new state.
	        adapter.notifyDataSetChanged();
	      }
	    }
	    else if ("com.dalridex.tonosparawhatsapp.broadcast.POSITION_CHANGED".equals(action))
	    {
	      if (activity.progressBar != null)
	      {
	        // A missing extra yields 0, which sets the bar and the time text to the start.
	        final int seekPosition = intent.getIntExtra("com.dalridex.tonosparawhatsapp.extra.SEEK_POSITION", 0);
	        activity.progressBar.setProgress(seekPosition);
	        Audio44076.setCurrentTimeText(activity, Audio44076.formatTime(seekPosition));
	      }
	      else
	      {
	        // With no progress bar to move, the controls are refreshed as a whole instead.
	        activity.updatePlaybackControls();
	      }
	    }
	    else if ("com.dalridex.tonosparawhatsapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	    {
	      activity.updateNowPlayingText();
	    }
	    else if ("com.dalridex.tonosparawhatsapp.broadcast.TRACK_CHANGED".equals(action))
	    {
	      // Nothing to do when the track changes.
	    }
	    else if ("com.dalridex.tonosparawhatsapp.broadcast.ERROR".equals(action))
	    {
	      String message = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.ERROR_MESSAGE");
	      // A broadcast without a message leaves the current status text in place.
	      if (message != null)
	      {
	        activity.setStatusText(message);
	      }
	    }
    }
  }
}
