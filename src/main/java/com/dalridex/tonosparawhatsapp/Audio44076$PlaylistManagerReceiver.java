package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Inner subclass of BroadcastReceiver for use with the PlaylistManager.
 *
 * The receiver is notified of service events in its onReceive() method.
 */
public class Audio44076$PlaylistManagerReceiver
extends BroadcastReceiver
{
  final Audio44076 activity;

  public Audio44076$PlaylistManagerReceiver(Audio44076 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    final String action = intent.getAction();
    // Matches actions by literal strings in the Audio44076 namespace rather than by the manager's
    // constants.
    if ("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // A playlist file has been successfully loaded into the playlist already. Retrieve the
      // playlist and re-initialize the ListView to make it (re)display the Playlist elements.
      boolean addedToPlaybackList
        = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null)
           || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
      // The current repeat and shuffle modes are read first so the user's settings carry over to
      // the new playlist.
      PlaylistChangeListener loopMode = activity.getRepeatMode();
      ShuffleMode shuffleMode = activity.getShuffleMode();
      // The loaded playlist is not in the intent. It is read from the manager's static current
      // playlist.
      Playlist playlist = Audio44076_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(loopMode);
        activity.playlist.setShuffleMode(shuffleMode);
        activity.syncServicePlaylist(activity.playlist);
		activity.initListView(activity.getListView());
		// Only the load path saves here. The expand path below does not call savePlaylist.
		activity.savePlaylist();
        if (addedToPlaybackList)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.setPlayerType(1);
        }
        Audio44076.refreshPlayerState();
        activity.updatePlaybackControls();
        activity.updateCacheDisplay();
      }
    }
    else if ("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // With no usable saved file, the playlist is rebuilt by expansion instead.
      activity.expandPlaylist();
    }
    else if ("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // A basic playlist file has been successfully expanded into a full-featured playlist.
      // Retrieve the expanded playlist and re-initialize the ListView to make it (re)display the
      // newly expanded Playlist elements.
      boolean addedToPlaybackList
        = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null)
           || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
      PlaylistChangeListener loopMode = activity.getRepeatMode();
      ShuffleMode shuffleMode = activity.getShuffleMode();
      Playlist playlist = Audio44076_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(loopMode);
        activity.playlist.setShuffleMode(shuffleMode);
        activity.syncServicePlaylist(activity.playlist);
		activity.initListView(activity.getListView());
        if (addedToPlaybackList)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.setPlayerType(1);
        }
        activity.updateCacheDisplay();
      }
      // Runs even when no current playlist is available, so the progress indicator is always
      // hidden after an expanded broadcast.
      activity.hideProgressIndicator();
    }
    else if ("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
      // Do nothing - the playlist was successfully saved.
    }
    else if ("com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String actionString = intent.getStringExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS");
      if (actionString != null)
      {
        // valueOf throws IllegalArgumentException if the status extra is not a PlaylistStatus
        // constant name.
        PlaylistStatus status = PlaylistStatus.valueOf(actionString);
        switch (status)
        {
          // Only an expansion error hides the progress indicator. All other error statuses leave
          // the display unchanged.
          case ERROR_EXPANDING:
          {
            activity.hideProgressIndicator();
            break;
          }
          default:
          {
            break;
          }
        }
      }
    }
  }
}
