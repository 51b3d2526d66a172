/*
 * Plays the current item of a Playlist through a single MediaPlayer, driven by action intents sent
 * to onStartCommand and by the player's prepared, completion and error callbacks. play releases
 * any old player, builds a new one for the current item, either from app assets under the playlist
 * folder or from the URI, and prepares it asynchronously; onPrepared then starts it. Every state
 * change goes through setState and is broadcast as STATE_CHANGED, and track changes, seeks and
 * errors have broadcasts of their own. Bound clients reach the service through ServiceBinder to
 * set the playlist and player type or to query position and duration.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private Playlist playlist;
    private MediaPlayer mediaPlayer;
    /**
     * This is the item loaded into the live player, kept apart from playlist.getCurrentItem()
     * because the playlist index can move while the old track is still loaded. PLAY compares the
     * two to choose between resuming and starting fresh.
     */
    private AudioItem playingItem;
    private PlayerState state = PlayerState.Stopped;
    /**
     * Sent with every STATE_CHANGED broadcast; a PLAY intent may replace it through its
     * PLAYER_TYPE extra.
     */
    private int playerType;
    private boolean autoStart;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which equals none of the action strings, so nothing
        // happens.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            playerType = intent.getIntExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", playerType);
            // A valid TRACK_INDEX selects that track. With no index or an invalid one, a playlist
            // with no current track (-1) advances once manually; otherwise the current track is
            // played again.
            int index = intent.getIntExtra("com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX", -1);
            if (playlist != null && playlist.isValidIndex(index)) {
                playlist.setCurrentIndex(index);
            } else if (playlist != null && playlist.getCurrentIndex() == -1) {
                playlist.moveToNext(AdvancePolicy.MANUAL);
            }
            // Resuming needs the Paused state and the paused track still being the selected one,
            // so choosing another index while paused starts that track fresh.
            if (isPaused() && AudioItem.isSame(playingItem, getCurrentItem())) {
                resume();
            } else {
                play();
            }
        } else if (getPauseAction().equals(action)) {
            if (isPlaying()) {
                mediaPlayer.pause();
                setState(PlayerState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            if (playlist != null && playlist.moveToNext(AdvancePolicy.MANUAL)) {
                play();
            }
        } else if (getPrevAction().equals(action)) {
            if (playlist != null && playlist.moveToPrevious()) {
                play();
            }
        } else if ("com.dalridex.tonosparawhatsapp.audio.action.PAUSE_IF_PLAYING".equals(action)) {
            // Only actual playback is paused here. The paused item and a flag are then recorded on
            // InterstitialHelperBase so PLAY_IF_PAUSED can match the item later; when not playing,
            // nothing is recorded.
            if (isPlaying()) {
                mediaPlayer.pause();
                setState(PlayerState.Paused);
                InterstitialHelperBase.resumeItem = getCurrentItem();
                InterstitialHelperBase.pausedForAd = true;
            }
        } else if ("com.dalridex.tonosparawhatsapp.audio.action.PLAY_IF_PAUSED".equals(action)) {
            AudioItem item = intent.getParcelableExtra("com.dalridex.tonosparawhatsapp.extra.AUDIO_ITEM");
            // A missing item extra gives null, and isSame returns false for null, so nothing
            // resumes.
            if (isPaused() && AudioItem.isSame(item, getCurrentItem())) {
                resume();
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed unless start intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation is asynchronous (prepareAsync in play), so playback starts here and the
        // state moves from Preparing to Playing.
        resume();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A natural end advances with the AUTOMATIC policy and stops when there is no playlist or
        // it cannot advance. With looping on, MediaPlayer replays the track itself and this
        // callback does not run.
        if (playlist != null && playlist.moveToNext(AdvancePolicy.AUTOMATIC)) {
            play();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        fail();
        return true;
    }

    private void play() {
        AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
        // A missing current item stops playback. Returning here also guarantees a non-null
        // playlist for the getFolder and getCurrentIndex calls below.
        if (item == null) {
            stop();
            return;
        }
        // The old player is released first, so at most one MediaPlayer exists. playingItem is set
        // before any data source is opened, so fail can name the track.
        release();
        playingItem = item;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Repeat mode ONE_TRACK maps to player looping.
        mediaPlayer.setLooping(getRepeatMode() == PlaylistChangeListener.ONE_TRACK);
        try {
            if (item.isAsset()) {
                // Assets resolve as folder/uri, so folder tones with uri a.mp3 opens tones/a.mp3.
                // The descriptor can be closed once setDataSource returns.
                AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                try {
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else {
                mediaPlayer.setDataSource(item.getUri());
            }
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // An open or data-source failure broadcasts ERROR and leaves the state Stopped,
            // skipping the Preparing and track-change broadcasts below.
            fail();
            return;
        }
        // Preparing is announced first, then TRACK_CHANGED with the new index, then the
        // now-playing text, all before the player finishes preparing.
        setState(PlayerState.Preparing);
        sendBroadcast(broadcast("TRACK_CHANGED")
                .putExtra("com.dalridex.tonosparawhatsapp.extra.TRACK_INDEX", playlist.getCurrentIndex()));
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED")
                .putExtra("com.dalridex.tonosparawhatsapp.extra.NOW_PLAYING_TEXT", getNowPlayingText()));
    }

    private void resume() {
        // Callers reach this only in the Paused state or from onPrepared, when a player exists.
        mediaPlayer.start();
        setState(PlayerState.Playing);
    }

    private void stop() {
        release();
        setState(PlayerState.Stopped);
    }

    private void fail() {
        // The message names the track that failed, taken from playingItem, which play always sets
        // before any player callback can fire.
        String message = getString(R.string.error_playing_track, playingItem.getTitle());
        stop();
        // ERROR is sent after the STATE_CHANGED broadcast for Stopped that stop sends.
        sendBroadcast(broadcast("ERROR").putExtra("com.dalridex.tonosparawhatsapp.extra.ERROR_MESSAGE", message));
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(PlayerState state) {
        this.state = state;
        // The state name and the current playerType travel together in each state broadcast.
        sendBroadcast(broadcast("STATE_CHANGED")
                .putExtra("com.dalridex.tonosparawhatsapp.extra.STATE", state.name())
                .putExtra("com.dalridex.tonosparawhatsapp.extra.PLAYER_TYPE", playerType));
    }

    private Intent broadcast(String name) {
        // Every service broadcast uses this prefix; broadcast("ERROR") yields the
        // ...broadcast.ERROR action that Audio44073$AudioServiceReceiver checks.
        Intent broadcast = new Intent("com.dalridex.tonosparawhatsapp.broadcast." + name);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        return broadcast;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public PlayerState getPlaybackState() {
        return state;
    }

    public boolean isIdle() {
        return state == PlayerState.Stopped;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isPrepared() {
        return isPlaying() || isPaused();
    }

    public boolean isStreaming() {
        // This counts every non-stopped state, including Preparing and Paused, when the loaded
        // item is downloadable.
        return !isIdle() && playingItem.isDownloadable();
    }

    public int getCurrentPosition() {
        // -1 means no player in Playing or Paused state; Preparing also returns -1.
        return isPrepared() ? mediaPlayer.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : -1;
    }

    public void seekTo(int position) {
        // Seeks are ignored unless the state is Playing or Paused. A seek that runs announces the
        // requested position, not a value read back from the player.
        if (isPrepared()) {
            mediaPlayer.seekTo(position);
            sendBroadcast(broadcast("POSITION_CHANGED")
                    .putExtra("com.dalridex.tonosparawhatsapp.extra.SEEK_POSITION", position));
        }
    }

    public AudioItem getCurrentItem() {
        AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
        // Never null: a missing playlist or item yields an empty item, whose empty title makes
        // getNowPlayingText return the no_track string.
        return item != null ? item : AudioItem.createEmpty();
    }

    public String getNowPlayingText() {
        AudioItem item = getCurrentItem();
        String title = item.getTitle();
        if (title.length() == 0) {
            return getString(R.string.no_track);
        }
        String description = item.getDescription();
        // For example, title Ring with description Short gives Ring (Short); with an empty
        // description, just Ring.
        if (description.length() > 0) {
            return title + " (" + description + ")";
        }
        return title;
    }

    public PlaylistChangeListener getRepeatMode() {
        // Without a playlist this reports OFF, just as getShuffleMode reports SEQUENTIAL.
        return playlist != null ? playlist.getRepeatMode() : PlaylistChangeListener.OFF;
    }

    public void setRepeatMode(PlaylistChangeListener mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // The mode takes effect on the live player at once, so switching to ONE_TRACK mid-track
        // makes that track loop. With no playlist, only the player is updated.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(mode == PlaylistChangeListener.ONE_TRACK);
        }
    }

    public ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        // The action names are exposed as methods so senders build intents with the same strings
        // onStartCommand compares.
        return "com.dalridex.tonosparawhatsapp.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.dalridex.tonosparawhatsapp.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.dalridex.tonosparawhatsapp.audio.action.STOP";
    }

    public String getNextAction() {
        return "com.dalridex.tonosparawhatsapp.audio.action.NEXT";
    }

    public String getPrevAction() {
        return "com.dalridex.tonosparawhatsapp.audio.action.PREVIOUS";
    }
}
