/*
 * Runs load, expand and save requests for a playlist one intent at a time on the worker thread,
 * and reports each result through broadcasts. onHandleIntent picks a path by action and calls
 * loadPlaylist, expandPlaylist or savePlaylist. Every step calls setStatus, which writes the
 * status to a volatile field and to a private SharedPreferences file, so other components can poll
 * it through readStatus, isLoading, isExpanding and isBusy. A loaded or expanded result is kept in
 * the static currentPlaylist, so an expand or save request relies on an earlier load or expand in
 * the same process having set it. A cancel intent is caught in onStartCommand before it is queued,
 * and it flags the file or expander task that is running.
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

public class Audio44076_PlaylistManager extends IntentService {

	/**
	 * Request actions handled by onHandleIntent; CANCEL is also caught earlier, in onStartCommand.
	 */
	public static final String ACTION_LOAD =
			"com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND =
			"com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE =
			"com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL =
			"com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.action.CANCEL";

	/**
	 * Result actions broadcast back to receivers, each with CATEGORY_DEFAULT added.
	 */
	public static final String ACTION_PLAYLIST_LOADED =
			"com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED =
			"com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED =
			"com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED =
			"com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR =
			"com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys; the four RES_ID extras carry string-array resource ids that expandPlaylist reads
	 * and passes together to addTracks.
	 */
	public static final String EXTRA_FILENAME =
			"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID =
			"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
			"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID =
			"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS =
			"com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS";

	/**
	 * SharedPreferences file and key under which setStatus stores the status name as a string.
	 */
	public static final String PREF_FILE =
			"com.dalridex.tonosparawhatsapp.Audio44076.PlaylistManager";
	public static final String PREF_STATUS =
			"STATUS";

	/**
	 * Set on the main thread by a cancel intent and read on the worker thread, hence volatile;
	 * nothing here clears it once set.
	 */
	private volatile boolean cancelled;
	/**
	 * Task of the latest load or save, replaced on each call; onStartCommand and onDestroy reach
	 * it from the main thread to cancel it.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Latest status set by setStatus; broadcastError and the not-loaded broadcast send its name as
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives this service instance between intents; expand and save read it, and
	 * load and expand replace it on success.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Returns UNKNOWN when no status has been stored; a stored name that matches no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = ctx.getSharedPreferences(
				Audio44076_PlaylistManager.PREF_FILE, Context.MODE_PRIVATE);
		if (sp != null && sp.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(
				sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * EXPANDING counts as loading as well, so callers see one loading phase across load and
	 * expansion.
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Busy means a save or an expansion is in progress; LOADING alone does not count.
	 */
	static boolean isBusy(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audio44076_PlaylistManager() {
		super("Audio44076_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here because queued intents wait for the current one, so setting the
		// flags now lets a running load or expansion see them; stopSelf then leads to onDestroy.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still handed on and queued, and onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean wasCancelled;
		Playlist playlist;
		String filename;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// default maximum age: one day
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Checks the service flag and both tasks, since a cancel may have set any of
					// them while loading ran.
					wasCancelled =
							cancelled
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled());
					if (!wasCancelled) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlist = getCurrentPlaylist();
				if (playlist != null) {
					String basePlaylistId = playlist.getId();
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Needs the extra set and a filename that is not empty; a null filename passes
					// this test and is then rejected in savePlaylist with ERROR_SAVING.
					boolean save = !"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// This check catches a cancel that arrived before expansion began; the one
					// after it catches a cancel that stopped the expander during build.
					wasCancelled = cancelled;
					if (wasCancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else {
						playlist = expandPlaylist(playlist, filesResId, titlesResId, descsResId, trackTypesResId);
					}
					wasCancelled =
							playlistExpander != null && playlistExpander.isCancelled();
					if (wasCancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
								sendBroadcast(broadcastIntent);
							}
							if (save) {
								savePlaylist(playlist, filename);
							}
						} else if (!cancelled) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, basePlaylistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				playlist = getCurrentPlaylist();
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {

			}
		}
	}

	/**
	 * Returns a playlist only if the file loads without cancel or failure and its age is within
	 * maxAgeMillis; otherwise returns null after setting STALE, NOT_FOUND or ERROR_LOADING. A
	 * maxAgeMillis of 0 or less turns off the age check. Example: with the default 86400000 and a
	 * file stamped 90000000 ms ago, the age exceeds the limit, so the status is STALE; a timestamp
	 * in the future gives a negative age and is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Now is taken before loading, so the time spent reading the file does not add to
				// the playlist's age.
				final long nowMillis = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled()
				&& !playlistFile.hasFailed()) {
					final long playlistAge = nowMillis - playlistFile.timestamp;
					if (maxAgeMillis > 0
					&& (playlistAge < 0
							|| playlistAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so this clause has to come first for
				// a missing file to map to NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Builds a new playlist from four string-array resources and carries over the base playlist's
	 * id, name, folder, expand policy, shuffle mode and repeat mode. An id of 0, the intent
	 * default, makes getStringArray throw Resources.NotFoundException, which is not caught here,
	 * so callers must supply all four ids.
	 */
	private Playlist expandPlaylist(
			Playlist playlist, int filesResId, int titlesResId, int descsResId, int trackTypesResId) {
		Playlist expandedPlaylist = null;
		if (playlist != null) {
			Resources resources = getResources();
			if (resources != null) {
				// Kept in the field so a cancel from onStartCommand or onDestroy can reach it
				// while build runs.
				playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
				if (playlistExpander != null) {
					String[] filenames = resources.getStringArray(filesResId);
					String[] titles = resources.getStringArray(titlesResId);
					String[] descriptions = resources.getStringArray(descsResId);
					String[] trackTypeNames = resources.getStringArray(trackTypesResId);
					expandedPlaylist = playlistExpander
							.setPath(playlist.getFolder())
							.setExpandPolicy(playlist.getExpandPolicy())
							.setShuffleMode(playlist.getShuffleMode())
							.setRepeatMode(playlist.getRepeatMode())
							.addTracks(filenames, titles, descriptions, trackTypeNames)
							.build();
				}
			}
		}
		return expandedPlaylist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise writes the
	 * playlist through a new PlaylistFile and broadcasts PLAYLIST_SAVED, or ERROR on IOException.
	 * SAVING is set again here because the expand path calls this right after setting EXPANDED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * The field is set first so that broadcastError reports the new status; commit writes
	 * synchronously, so a readStatus call after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sp = getSharedPreferences(
				Audio44076_PlaylistManager.PREF_FILE, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			if (e != null) {
				e.putString(PREF_STATUS, newStatus.name());
				e.commit();
			}
		}
	}

	/**
	 * Filename and playlist id are added only when not null, so receivers must allow either one to
	 * be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Cancels a file task that is still pending or running unless the status is SAVING, then
	 * cancels an expansion that is pending or running.
	 */
	@Override
	public void onDestroy() {
		boolean stillWorking =
				status != PlaylistStatus.SAVING
				&& playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning());
		if (stillWorking) {
			playlistFile.state = TaskState.CANCELLED;
		}
		stillWorking =
				playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning());
		if (stillWorking) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
}
