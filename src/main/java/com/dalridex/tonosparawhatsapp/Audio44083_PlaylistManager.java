/*
 * An IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome by broadcast. Each step also writes a status name to shared preferences, which the
 * static getters read back for other components. LOAD reads a PlaylistFile and rejects it if it is
 * too old. EXPAND builds a new playlist from the static current playlist plus four string-array
 * resources, and may then save it. SAVE writes the current playlist. CANCEL is acted on in
 * onStartCommand, which sets a flag and cancels whichever storage or expander task is live.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio44083_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance and is the hand-off point between actions
     * and callers. A successful LOAD or EXPAND sets it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because onStartCommand runs on the main thread while
     * onHandleIntent runs on the IntentService worker thread, and both touch them.
     */
    private volatile PlaylistFile storage;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent, and it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    public Audio44083_PlaylistManager() { super("Audio44083_PlaylistManager"); }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns UNKNOWN when the preferences or the STATUS key are missing. Because valueOf is used,
     * the stored string must be the exact name of a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String defaultValue = PlaylistStatus.UNKNOWN.name();
            String statusKey = "STATUS";
            if (sharedPreferences.contains(statusKey)) {
                String statusName = sharedPreferences.getString(statusKey, defaultValue);
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as both loading and saving, since an expand may end by saving the
        // result.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    @Override public void onCreate() { super.onCreate(); }

    /**
     * An in-progress save is left to finish, because storage is cancelled only when the status is
     * not SAVING. The expander is cancelled whenever it is pending or running.
     */
    @Override public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if ((storage != null) && (storage.isPending() || storage.isRunning()))
                storage.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // The status is persisted before the file is read, so isLoading already reports
                // true during the read.
                updateStatus(PlaylistStatus.LOADING);
                final String extraName = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra";
                String filePath = intent.getStringExtra(extraName + ".FILENAME");
                // Defaults to one day
                long maxAgeMillisecs = intent.getLongExtra(extraName + ".MAX_AGE_MILLISECS",
                        24 * 60 * 60 * 1000);
                if ((filePath != null) && !"".equals(filePath)) {
                    Playlist playlist = loadPlaylist(filePath, maxAgeMillisecs);
                    // Cancellation is checked before the result, so a playlist loaded just before
                    // a cancel is never published.
                    if (cancelled || ((storage != null) && storage.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filePath, null);
                    } else if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(extraName + ".FILENAME", filePath);
                        sendBroadcast(broadcastIntent);
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(extraName + ".STATUS", status.name());
                        broadcastIntent.putExtra(extraName + ".FILENAME", filePath);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // This branch is reached when the FILENAME extra is absent or empty.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                }
            } else if ("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Resources resources;
                final String extraName = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra";
                // Taking a local copy means a concurrent setCurrentPlaylist cannot swap the source
                // midway through the expand.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.getId();
                    // A missing extra defaults to 0, which is not a valid resource id. Callers
                    // must therefore supply all four ids for getStringArray to succeed.
                    int filesResId = intent.getIntExtra(extraName + ".FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(extraName + ".TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(extraName + ".DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(extraName + ".TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(extraName + ".FILENAME");
                    // A null filename passes the empty-string test. If saving is requested,
                    // savePlaylist then reports ERROR_SAVING instead of writing anything.
                    boolean shouldSave = !"".equals(filename) &&
                            intent.getBooleanExtra(extraName + ".SAVE_AFTER_EXPANDING", false);
                    // When a CANCEL arrived earlier, the expander is never built and playlist
                    // stays null.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    }
                    else if ((resources = getResources()) != null) {
                        expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                        if (expander != null) {
                            // The four arrays are passed to addTracks in this fixed order: files,
                            // titles, descriptions, track types.
                            String[] filesArray = resources.getStringArray(filesResId);
                            String[] titlesArray = resources.getStringArray(titlesResId);
                            String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                            String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                            playlist = expander.setPath(sourcePlaylist.getFolder())
                                    .setExpandPolicy(sourcePlaylist.getExpandPolicy())
                                    .setShuffleMode(sourcePlaylist.getShuffleMode())
                                    .setRepeatMode(sourcePlaylist.getRepeatMode())
                                    .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                    .build();
                        }
                    }
                    // A cancel during the build takes priority, even if build() returned a
                    // playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced before the broadcast, so receivers that
                        // call getCurrentPlaylist get the expanded one.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(extraName + ".PLAYLIST_ID", playlist.getId());
                        sendBroadcast(broadcastIntent);

                        // Saving happens after the EXPANDED broadcast, so the status moves on from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (shouldSave) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelled) {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is no id to report, so both extras are
                    // omitted.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.action.SAVE"
                    .equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                final String extraName = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra";
                // SAVE writes whatever the static current playlist holds. A null playlist or a
                // missing filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(extraName + ".FILENAME"));
            }
            else if ("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * This runs on the main thread as each intent arrives, so a CANCEL can reach work that
     * onHandleIntent is still doing. super still queues the intent, but onHandleIntent does
     * nothing with it.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && "com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.action.CANCEL"
                .equals(intent.getAction())) {
            cancelled = true;
            if (storage != null)
                storage.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Assigning the field lets CANCEL and onDestroy reach this load. The current time is taken
     * before loading, so time spent reading the file does not add to the age. The method returns
     * non-null only on the FRESH path. For example, with maxAge 86,400,000 and a timestamp
     * 90,000,000 ms old, the result is STALE and null.
     */
    private Playlist loadPlaylist(String filePath, long maxAgeMillisecs) {
        Playlist playlist = null;
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                long millisecsNow = System.currentTimeMillis();
                storage.load(this, filePath);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long fileAgeMillisecs = millisecsNow - storage.timestamp;
                    // A negative age means a timestamp in the future, and that is also treated as
                    // STALE.
                    if ((maxAgeMillisecs > 0) && ((fileAgeMillisecs < 0) ||
                            (fileAgeMillisecs > maxAgeMillisecs))) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.toPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException exFileNotFound) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Replacing storage makes a later CANCEL target the save. onDestroy, however, skips cancelling
     * it while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filePath) {
        if ((playlist == null) || (filePath == null) || "".equals(filePath)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filePath, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFile(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filePath);
                    updateStatus(PlaylistStatus.SAVED);
                    final String extraName = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra";
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(
                            "com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(extraName + ".FILENAME", filePath);
                    sendBroadcast(broadcastIntent);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filePath, null);
                }
            }
        }
    }

    /**
     * The field is set first because broadcastError and the broadcasts read it. commit() writes
     * synchronously, so a getStatus call right after this returns the new value.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }

    }

    /**
     * STATUS comes from the current field, so callers must call updateStatus before this. FILENAME
     * and PLAYLIST_ID are added only when they are non-null.
     */
    private void broadcastError(String filePath, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.dalridex.tonosparawhatsapp.Audio44083.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        final String extraName = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra";
        intent.putExtra(extraName + ".STATUS", status.name());
        if (filePath != null)
            intent.putExtra(extraName + ".FILENAME", filePath);
        if (playlistId != null)
            intent.putExtra(extraName + ".PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }
}
