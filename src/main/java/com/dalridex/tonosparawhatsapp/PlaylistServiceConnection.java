/*
 * Connects an Audio44076 activity to the audio service and reconciles their playlists. If the
 * service already holds the same playlist, the activity takes the service's instance and shows it
 * in the list. If the service holds none, it receives the activity's playlist. A different
 * non-empty playlist in the service is left untouched. Either way, a pending play request is then
 * served once.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
  private final Audio44076 activity;

  PlaylistServiceConnection(Audio44076 activity) {
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName className, IBinder binder) {
    activity.audioService = (AudioService)((ServiceBinder)binder).getService();
    activity.serviceBound = true;

    // Player state is refreshed before the null checks, so it runs even when the playlist is not
    // loaded yet.
    Audio44076.refreshPlayerState();

    if (activity.playlist == null || activity.audioService == null) {
      return;
    }

    Playlist servicePlaylist = activity.audioService.getPlaylist();
    if (servicePlaylist != null && servicePlaylist.size() != 0) {
      if (activity.playlist.isSamePlaylist(servicePlaylist)) {
        // From here on, the activity and the service refer to one playlist object.
        activity.playlist = servicePlaylist;
        activity.audioService.setPlayerType(1);
        activity.audioService.setAutoStart(false);

        // Show the service's playlist in the list
        PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(servicePlaylist);
        }
      }
    } else {
      activity.audioService.setPlaylist(activity.playlist);
      activity.audioService.setPlayerType(1);
      activity.audioService.setAutoStart(false);

    }

    // The pending play request runs even when the service holds a different playlist, and the flag
    // is cleared so it runs only once.
    if (activity.playWhenListReady) {
        Audio44076.playFirstTrack(activity);
        Audio44076.clearPlayWhenListReady(activity);
    }

  }

  public final void onServiceDisconnected(ComponentName className) {
    activity.serviceBound = false;
  }
}
