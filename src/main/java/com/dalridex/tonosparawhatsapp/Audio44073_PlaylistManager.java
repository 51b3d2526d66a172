/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread, one queued intent at
 * a time, and reports each outcome as a broadcast. A loaded or expanded playlist is kept in the
 * static currentPlaylist. Later SAVE and EXPAND intents read it, and receivers fetch it through
 * getCurrentPlaylist once the broadcast arrives. Each job records a PlaylistStatus both in a field
 * and in private SharedPreferences, so the static isLoading, isExpanding and isSaving checks can
 * answer from any ContextWrapper. A CANCEL intent is caught in onStartCommand on the main thread,
 * which sets volatile flags that the worker checks after its blocking steps.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio44073_PlaylistManager extends IntentService {
    /**
     * Shared with any caller of the static accessors; it is replaced by setCurrentPlaylist or
     * after a successful load or expand, and is the input for both EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark the in-flight
     * file task cancelled while the worker is still using it.
     */
    private volatile PlaylistFile store;
    /**
     * Kept as a field so a cancel arriving on the main thread can reach the expander while build()
     * is running.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared in this class; once true, later LOAD and
     * EXPAND jobs on this instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Mirror of the last status written by setStatus; broadcastError reads it, so setStatus must
     * run before each error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Constructor required by Android framework.
     */
    public Audio44073_PlaylistManager() {
        super("Audio44073_PlaylistManager");
    }

    /**
     * Retrieves the current playlist, if any.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /*
     * Loads a playlist from storage.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist loadedPlaylist = null;

        store = new PlaylistFile();

        if (store != null) {
            try {
                // The time is taken before loading, so the time spent reading the file does not
                // count toward its age.
                long now = System.currentTimeMillis();

                store.load(this, filename);

                // A load that was cancelled without failing sets no status here and returns null;
                // the caller then reports it as cancelled.
                if (!store.isCancelled() && !store.hasFailed()) {
                    long age = now - store.timestamp;

                    // A maxAge of zero or less turns the age check off, and a timestamp in the
                    // future gives a negative age that counts as stale. With the default 86400000
                    // ms (one day), a file written 90000000 ms ago is STALE and the method returns
                    // null.
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Retrieves the status of the last playlist worker task (load,  expand, save). Defaults
     * to <code>PlaylistStatus.UNKNOWN</code> if the status is not available.
     */
    static PlaylistStatus getSavedStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // Uses the same preferences file and key that setStatus writes, so this reads the latest
        // committed status even from another component.
        SharedPreferences settings = context.getSharedPreferences("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager", MODE_PRIVATE);

        if (settings != null) {
            if (settings.contains("STATUS")) {
                String name = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());

                // The stored name must match a PlaylistStatus constant, since valueOf throws
                // IllegalArgumentException otherwise.
                result = PlaylistStatus.valueOf(name);
            }
        }

        return result;
    }

    /**
     * Sets the currently available playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist p, String filename) {
        // A missing playlist or a null or empty filename is rejected before any file object is
        // made; the error broadcast then carries ERROR_SAVING.
        if (p == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistFile(p);

            if (store != null) {
                try {
                    store.save(this, filename);
                    // SAVED is set before the broadcast, so receivers that query getSavedStatus
                    // already see the final state.
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();

                    intent.setAction("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /*
     * Saves the status of the most recent playlist worker task (load, expand, save).
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager", MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so the status is stored before any broadcast that
                // follows and the static getters see it.
                editor.commit();
            }
        }
    }

    /**
     * STATUS always comes from the status field; filename and playlistId extras are added only
     * when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * Is the worker currently expanding a playlist?
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getSavedStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the worker currently loading or expanding a playlist?
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getSavedStatus(context);

        // EXPANDING counts as loading here and as saving in isSaving, so either check is true
        // while an expand runs.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Is the worker currently saving a playlist to storage or expanding a playlist?
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getSavedStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Skipped while SAVING, so an in-progress save is not flagged cancelled; a pending or
        // running load is.
        if (status != PlaylistStatus.SAVING && store != null) {
            if (store.isPending() || store.isRunning()) {
                store.state = TaskState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each action runs to completion on the worker thread before the next queued intent
        // starts.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME");
                // The default max age is 86400000 ms, which is 24 hours.
                long maxAge = intent.getLongExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked after the blocking load and takes priority over its
                    // result, so a playlist loaded just before a cancel is dropped.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent finishedIntent = new Intent();

                                finishedIntent.setAction("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The static playlist is set before the broadcast, so a receiver
                                // calling getCurrentPlaylist gets this one.
                                currentPlaylist = playlist;
                                finishedIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", filename);

                                sendBroadcast(finishedIntent);
                            }
                        } else {
                            Intent finishedIntent = new Intent();

                            finishedIntent.setAction("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // STATUS is the one loadPlaylist set, such as NOT_FOUND, STALE or
                            // ERROR_LOADING, and tells receivers why nothing loaded.
                            finishedIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS", status.name());
                            finishedIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(finishedIntent);
                        }
                    }
                }
            } else if ("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the playlist already held in currentPlaylist; with none, it
                // fails at once with ERROR_EXPANDING and no playlist id.
                Playlist playlist = Audio44073_PlaylistManager.currentPlaylist;

                if (playlist != null) {
                    String playlistId = playlist.getId();

                    // All four resource ids are required: the default 0 names no resource, so
                    // getStringArray would throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Stored in the field before build() so onStartCommand can cancel it
                            // mid-build.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                            if (expander != null) {
                                String[] fileStrings = resources.getStringArray(filesResId);
                                String[] titleStrings = resources.getStringArray(titlesResId);
                                String[] descriptionStrings = resources.getStringArray(descriptionsResId);
                                String[] typeStrings = resources.getStringArray(trackTypesResId);

                                // Folder, expand policy, shuffle mode and repeat mode are copied
                                // from the source playlist, and the four arrays go to addTracks in
                                // the order files, titles, descriptions, types.
                                expandedPlaylist = expander.setPath(playlist.getFolder()).setExpandPolicy(playlist.getExpandPolicy()).setShuffleMode(playlist.getShuffleMode()).setRepeatMode(playlist.getRepeatMode()).addTracks(fileStrings, titleStrings, descriptionStrings, typeStrings).build();
                            }
                        }
                    }

                    // A cancelled expander takes priority over any playlist it returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent finishedIntent = new Intent();

                            finishedIntent.setAction("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Published before the broadcast and before the optional save, so
                            // receivers and any later SAVE see the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            finishedIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());

                            sendBroadcast(finishedIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING when it
                // is null.
                Playlist playlist = Audio44073_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);
            } else if ("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // Handled here on the main thread because onHandleIntent would only see CANCEL after
            // the running job finished.
            if ("com.dalridex.tonosparawhatsapp.Audio44073.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // The CANCEL intent is still queued by super, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
