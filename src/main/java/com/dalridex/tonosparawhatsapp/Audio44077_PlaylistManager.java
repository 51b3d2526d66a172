/*
 * Runs as an IntentService that loads, expands and saves one playlist on its worker thread and
 * reports each outcome as a broadcast. onHandleIntent picks the work by intent action. LOAD reads
 * a PlaylistFile and checks its age. EXPAND builds a new playlist from the loaded one plus four
 * string-array resources, and can save it afterwards. SAVE writes the loaded playlist. The result
 * lives in the static loadedPlaylist, which receivers read after a success broadcast, because the
 * broadcasts carry only a file name or playlist id. setStatus mirrors each status into private
 * SharedPreferences so the static readStatus helpers can check progress from any context, and
 * onStartCommand handles CANCEL on the calling thread before the intent is queued.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio44077_PlaylistManager extends IntentService {

	/**
	 * Last status set, also persisted by setStatus; broadcastError and the not-loaded broadcast
	 * send its name. It is volatile because the worker thread writes it and onDestroy reads it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set by a CANCEL in onStartCommand; nothing in this class clears it, so it stays true for the
	 * rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Kept in fields so CANCEL and onDestroy can cancel whichever file task or expander is
	 * current.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander playlistExpander;

	/**
	 * Static so the result outlives the service instance and is still there when receivers react
	 * to the broadcast.
	 */
	private static Playlist loadedPlaylist;

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	public Audio44077_PlaylistManager() {
		super("Audio44077_PlaylistManager");
	}

	/**
	 * Returns a playlist only if the file loaded without cancel or failure and its age is within
	 * maxAgeMillis; otherwise it returns null and sets STALE, NOT_FOUND or ERROR_LOADING. On
	 * cancel it sets no status and leaves the decision to the caller. Example: with the default
	 * one-day limit of 86,400,000 ms, a file stamped 25 hours ago is 90,000,000 ms old and is
	 * reported STALE. A limit of 0 or less turns the age check off.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Taking the time before load keeps the time spent loading out of the age.
				final long now = System.currentTimeMillis();
				playlistFile.load(this, fileName);
				if (!playlistFile.isCancelled()
						&& !playlistFile.hasFailed()) {

					final long playlistAge = now - playlistFile.timestamp;
					// A negative age means the timestamp lies in the future, and that also counts
					// as stale.
					if(maxAgeMillis > 0 && (playlistAge < 0
							|| playlistAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (final FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status that setStatus stored, or UNKNOWN if none has been stored yet. A stored
	 * name that matches no constant makes valueOf throw.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Must match the preferences name used in setStatus, or the two would read and write
		// different files.
		final String prefsId = 
			"com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager"; 
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(prefsId, MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			final String statusName = prefs.getString("STATUS", 
				PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING);
	}

	static void setLoadedPlaylist(final Playlist playlist) {
		loadedPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// a save in progress is not interrupted
		if (status != PlaylistStatus.SAVING
			&& playlistFile != null
			&& (playlistFile.isPending() || playlistFile.isRunning())) {
			// The file task is cancelled by setting its state directly.
			playlistFile.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null
			&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(
					"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME");
				// The default, 24 * 60 * 60 * 1000, is 86,400,000 ms, one day.
				final long maxAgeMillis = intent.getLongExtra(
					"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS",
					24 * 60 * 60 * 1000L);
				// A missing or empty name fails at once with ERROR_LOADING and never touches
				// storage.
				if (fileName != null && !"".equals(fileName)) {
					final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
					// Cancellation is checked after the load so it also catches a CANCEL that
					// arrived while the file was being read.
					if (cancelled
						|| (playlistFile != null
							&& playlistFile.isCancelled())
						|| (playlistExpander != null
							&& playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (playlist != null) {
						if(playlist != null) {
							final Intent completedIntent = new Intent();
							completedIntent.setAction(
								"com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.broadcast.PLAYLIST_LOADED");
							completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sendBroadcast so receivers find the new playlist when
							// they handle PLAYLIST_LOADED.
							Audio44077_PlaylistManager.loadedPlaylist = playlist;
							completedIntent.putExtra(
								"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(completedIntent);
						}
					}
					else {
						// The status sent here is whatever loadPlaylist left, such as STALE or
						// NOT_FOUND, so receivers can tell why nothing loaded.
						final Intent failedIntent = new Intent();
						failedIntent.setAction(
							"com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						failedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						failedIntent.putExtra(
							"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS", status.name());
						failedIntent.putExtra(
							"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(failedIntent);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if ("com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND needs a loaded playlist as its source for folder, modes, id and name. The
				// track lists come from four string-array resource ids passed as extras, which
				// default to 0.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist collectionPlaylist = loadedPlaylist;
				if(collectionPlaylist != null) {
					// Captured up front for the broadcasts sent after expansion.
					final String collectionPlaylistId = 
						collectionPlaylist.getId();
					final Playlist expandedPlaylist;
					final int filesResId = intent.getIntExtra(
						"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
						"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra(
						"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
						"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String saveFileName = intent.getStringExtra(
						"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME");
					// Saving needs both the flag and a non-empty name. A null name passes this
					// test, but savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding =
						!"".equals(saveFileName)
						&& intent.getBooleanExtra(
							"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, collectionPlaylist.getId());
					}
					else if (collectionPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before build runs so a CANCEL or onDestroy
							// during the build can reach it.
							playlistExpander = new PlaylistExpander(
								collectionPlaylist.getId(), collectionPlaylist.getName());
							expandedPlaylist = playlistExpander != null
								? playlistExpander
									.setPath(collectionPlaylist.getFolder())
									.setExpandPolicy(collectionPlaylist.getExpandPolicy())
									.setShuffleMode(collectionPlaylist.getShuffleMode())
									.setRepeatMode(collectionPlaylist.getRepeatMode())
									.addTracks(resources
										.getStringArray(filesResId),
										resources
										.getStringArray(titlesResId),
										resources
										.getStringArray(descriptionsResId),
										resources
										.getStringArray(trackTypesResId))
									.build()
								: null;
						}
						else {
							expandedPlaylist = null;
						}
					}
					else {
						expandedPlaylist = null;
					}
					// Expander cancellation wins even if build still returned a playlist, so a
					// cancelled result is never published.
					if (playlistExpander != null
							&& playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, collectionPlaylistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if(expandedPlaylist != null) {
							final Intent completedIntent = new Intent();
							completedIntent.setAction(
								"com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the source in loadedPlaylist before
							// the broadcast, so receivers read the expanded one.
							loadedPlaylist = expandedPlaylist;
							completedIntent.putExtra(
								"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(completedIntent);
						}
						// Runs on the same worker thread after the expanded broadcast; the status
						// then moves through SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, saveFileName);
						}
					}
					else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, collectionPlaylistId);
					}
				}
				else {
					// Without a loaded playlist there is nothing to expand, so the error carries
					// neither a file name nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever loadedPlaylist holds at this moment; if it is null, savePlaylist
				// fails with ERROR_SAVING.
				final Playlist playlistToSave = loadedPlaylist;
				final String fileName = intent.getStringExtra(
					"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME");
				savePlaylist(playlistToSave, fileName);
			}
			else if ("com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	/**
	 * Validates its inputs, writes through a new PlaylistFile, then broadcasts PLAYLIST_SAVED with
	 * the file name, or an ERROR with ERROR_SAVING on bad input or an IOException.
	 */
	private void savePlaylist(final Playlist playlistToSave,
			final String fileName) {
		if (playlistToSave == null
				|| fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		// SAVING makes onDestroy leave this file task alone, but a CANCEL in onStartCommand still
		// marks it cancelled.
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistFile(playlistToSave);
		if (playlistFile != null) {
			try {
				playlistFile.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				final Intent completedIntent = new Intent();
				completedIntent.setAction(
					"com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.broadcast.PLAYLIST_SAVED");
				completedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				completedIntent.putExtra(
					"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(completedIntent);
			}
			catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}

	/**
	 * Updates the in-memory status and the persisted copy. commit writes synchronously, so
	 * readStatus in another component sees the new value as soon as this returns.
	 */
	private void setStatus(
			final PlaylistStatus newStatus) {
		status = newStatus;
		final String prefsId = 
			"com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager";
		final SharedPreferences prefs = getSharedPreferences(prefsId, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the ERROR action with the current status name. The file name and playlist id are added
	 * only when non-null, so receivers must treat both as optional.
	 */
	private void broadcastError(final String fileName,
			final String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(
			"com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(
			"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			errorIntent.putExtra(
				"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			errorIntent.putExtra(
				"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}

	/**
	 * Called on the main thread as each start arrives, while onHandleIntent runs queued on the
	 * worker, so a CANCEL takes effect during the current job instead of after it.
	 */
	@Override
	public int onStartCommand(final Intent intent,
			final int flags, final int startId) {
		if (intent != null
				&& "com.dalridex.tonosparawhatsapp.Audio44077.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// The intent is still passed to super below and queued, where the CANCEL branch of
			// onHandleIntent does nothing.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
