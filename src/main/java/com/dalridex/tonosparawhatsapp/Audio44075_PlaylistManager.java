package com.dalridex.tonosparawhatsapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

///////////////////////////////////////////////////////////////
/*                   PLAYLIST MANAGER CLASS                  */
///////////////////////////////////////////////////////////////

public class Audio44075_PlaylistManager extends IntentService {

    /**
     * Also used as the name of the IntentService worker thread passed to super.
     */
    private static final String TAG = "Audio44075_PlaylistManager";

    // PlaylistManager action codes.
    public static final String ACTION_CANCEL = "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.action.CANCEL";
    public static final String ACTION_LOAD = "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.action.SAVE";

    // PlaylistManager broadcast codes.
    public static final String BROADCAST_ERROR = "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // PlaylistManager extra codes.
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // The values of these statics are used in updating the PlaylistManager's status in its SharedPreferences.
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.dalridex.tonosparawhatsapp.Audio44075.PlaylistManager";
    /**
     * Status is mirrored in SharedPreferences under this key so the static query methods can read
     * it from any component without a reference to a running service instance.
     */
    private static final String PLAYLIST_MANAGER_STATUS_KEY = "STATUS";

    // The most recently loaded or expanded playlist.
    private static Playlist currentPlaylist;

    // For loading and saving.
    private volatile PlaylistFile fileStore;

    // A flag that indicates a request to cancel an in-progress task.
    private volatile boolean cancelled;

    // For expanding.
    private volatile PlaylistExpander expander;

    // Keeps track of status.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Constructor
     */
    public Audio44075_PlaylistManager() {
        super(TAG);
    }

    /**
     * Returns the most recently loaded or expanded playlist - may be null.
     * @return
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the playlist with the specified filename.
     *
     * @param filename The playlist's filename.
     * @param maxAgeMillisecs The maximum age of the saved playlist in milliseconds - if the age of
     *                        the playlist exceeds this value, the playlist is regarded as stale. A
     *                        value of 0 means that the playlist will never be regarded as stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist result = null;
        // Kept in a field so that onStartCommand and onDestroy can mark an in-progress load as
        // cancelled from another thread.
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                // Taken before the load so that time spent reading the file does not count toward
                // the playlist's age.
                long currentTime = System.currentTimeMillis();
                fileStore.load(this, filename);
                // A load cancelled part-way sets no status here, so the status stays LOADING until
                // onHandleIntent records CANCELLED_LOADING.
                if (!fileStore.isCancelled()) {
                    if (!fileStore.hasFailed()) {
                        long age = currentTime - fileStore.timestamp;
                        // Any maxAgeMillisecs of 0 or less disables the staleness check. A
                        // timestamp later than now gives a negative age and counts as stale. With
                        // the one-day default of 86,400,000 ms, a file saved 25 hours earlier is
                        // STALE and null is returned.
                        if ((maxAgeMillisecs <= 0) || ((age >= 0) && (age <= maxAgeMillisecs))) {
                            result = fileStore.toPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because FileNotFoundException is a subclass, which
                // lets a missing file be reported as NOT_FOUND rather than as a load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the PlaylistManager's status from its SharedPreferences and returns it. To avoid the
     * need for an instance of the PlaylistManager, the context of the caller must be passed in as
     * a parameter.
     *
     * @param context The execution context of the caller.
     *
     * @return The status.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PLAYLIST_MANAGER_STATUS_KEY)) {
                // valueOf throws IllegalArgumentException if the stored string is not a
                // PlaylistStatus constant name.
                result = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_STATUS_KEY,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Sets the specified playlist as the "current" playlist.
     *
     * @param playlist The new current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the specified playlist to file using the specified filename.
     *
     * @param playlist The playlist to save.
     * @param filename The playlist's filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist or a null or empty filename skips the write and falls through to
        // ERROR_SAVING with an error broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
                // Returning here keeps the success path from reaching the error handling below,
                // which only a rejected argument or an IOException reaches.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the current status and also makes a backup copy of the status in the PlaylistManager's
     * SharedPreferences.
     *
     * @param status The current status.
     */
    private void setStatus(PlaylistStatus status) {
        // The field must be updated before any broadcast, because broadcastError and the
        // NOT_LOADED broadcast read it for EXTRA_STATUS.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MANAGER_STATUS_KEY, status.name());
                // commit writes synchronously, so the stored status is in place before the
                // broadcasts that follow and before any reader in another component queries it.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an ERROR broadcast.
     *
     * @param filename The playlist's filename.
     * @param playlistId The playlist's ID.
     */
    private void broadcastError(String filename, String playlistId) {

        // Broadcast an ERROR broadcast whose extras determine how this error will be handled.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status most recently set, so callers must call setStatus before
        // broadcasting.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Retrieves the current playlist manager status to see if the current playlist is currently
     * being expanded.
     *
     * @param context The current execution context.
     *
     * @return true if the current playlist is currently being expanded, otherwise false.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Retrieves the current playlist manager status to see if the current playlist is currently
     * being loaded or expanded.
     *
     * @param context The current execution context.
     *
     * @return true if the current playlist is currently being loaded or expanded, otherwise false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStoredStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Retrieves the current playlist manager status to see if the current playlist is currently
     * being saved or expanded.
     *
     * @param context The current execution context.
     *
     * @return true if the current playlist is currently being saved or expanded, otherwise false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStoredStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Handles life-cycle events.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Handles life-cycle events.
     */
    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish. Only loads are marked cancelled when the
        // service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isPending() || fileStore.isRunning()) {
                    fileStore.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Handles Intents to be processed.
     *
     * @param intent The Intent submitted to the Audio44075_PlaylistManager.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on one worker thread, one intent at a time in arrival order, so
        // LOAD, EXPAND and SAVE never overlap.
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final Playlist playlist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day (24*60*60*1000 = 86,400,000 ms) when the caller gives no
                // maximum age.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = this.loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loading because a CANCEL handled in
                    // onStartCommand can arrive while loadPlaylist is still running.
                    if (cancelled || ((fileStore != null) && fileStore.isCancelled())
                                  || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            // Sent for a stale, missing or unreadable file. The status extra tells
                            // the receiver which of these applied.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                final Resources resources;
                // Expansion builds on the playlist most recently loaded or set, so an EXPAND with
                // no current playlist ends in ERROR_EXPANDING.
                final Playlist incomplete = currentPlaylist;
                if (incomplete != null) {
                    final String incompleteId = incomplete.getId();  // for error broadcasts
                    final Playlist playlist;

                    // Extract the relevant values from the Intent's extras.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving. A null filename passes this check, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding
                            = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // If the task was cancelled before it got to be executed, then don't perform
                    // the expansion anyway.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incomplete.getId());
                        playlist = null;

                    } else {
                        // Expand the current (incomplete) playlist with the files, titles,
                        // descriptions and track types held in the String array resources whose
                        // IDs were passed in as extras.
                        if (incomplete != null) {
                            resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistExpander(
                                        incomplete.getId(),incomplete.getName());
                                if (expander != null) {
                                    String[] files = resources.
                                            getStringArray(filesResId);
                                    String[] titles = resources.
                                            getStringArray(titlesResId);
                                    String[] descriptions = resources.
                                            getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.
                                            getStringArray(trackTypesResId);
                                    // Path and the expand, shuffle and repeat settings are copied
                                    // from the incomplete playlist so the expanded one keeps them.
                                    playlist = expander.
                                            setPath(incomplete.getFolder()).
                                            setExpandPolicy(incomplete.getExpandPolicy()).
                                            setShuffleMode(incomplete.getShuffleMode()).
                                            setRepeatMode(incomplete.getRepeatMode()).
                                            addTracks(files, titles, descriptions, trackTypes).
                                            build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // The expander can be cancelled from onStartCommand while build runs, so a
                    // cancelled expansion is reported even though a playlist may have been built.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incompleteId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            // The expanded broadcast is sent before the optional save, so
                            // receivers can show the playlist without waiting for the file write.
                            sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, incompleteId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current. If there is none, the save ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {

                // No point doing anything here.
            }
        }
    }

    /**
     * This method is called to request the playlist manager to perform an operation - either LOAD,
     * EXPAND, SAVE, or CANCEL.
     *
     * @param intent LOAD, EXPAND, SAVE, or CANCEL.
     * @param flags
     * @param startId
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            // This runs on the main thread as soon as the intent arrives, ahead of queued work.
            // Once set, the cancelled flag stays set for this service instance.
            if (ACTION_CANCEL.equals(action)) {

                // Cancelling a task isn't treated in the same way as the three other actions. When other
                // actions are specified, the request is queued up until the preceding requests have been
                // performed. However, a cancellation request must be addressed immediately. The
                // cancelled flag is set and the PlaylistFile and PlaylistExpander objects are informed
                // immediately so that they can abort their current task quickly.
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed to super and queued, and onHandleIntent then ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
