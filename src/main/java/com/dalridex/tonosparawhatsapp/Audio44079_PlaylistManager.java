/*
 * Runs playlist work on the IntentService worker thread, one request at a time: LOAD reads a saved
 * file and keeps it only if it is young enough, EXPAND builds a playlist from four string-array
 * resources, and SAVE writes the current playlist. Results pass through the static
 * currentPlaylist, which receivers read after the matching broadcast and which EXPAND and SAVE
 * take as input. Each step records a PlaylistStatus in a field and in shared preferences so other
 * components can poll it. CANCEL is caught in onStartCommand on the main thread, ahead of the
 * queue, and flags the running file or expander task.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
   This background service handles requests that may take non-trivial amounts of time to
   complete:
   
   1. Loading a previously saved Playlist from local storage,
   2. Expanding a Playlist with the tracks listed in string array resources and
   3. Saving a Playlist to local storage.
 */
public class Audio44079_PlaylistManager extends IntentService {
	/**
	 * Shared across requests and with other components: LOAD and EXPAND replace it on success, and
	 * EXPAND and SAVE read it as input. Being static, it outlives the service instance.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Held in a field so that onStartCommand and onDestroy, which run on the main thread, can mark
	 * the current load or save as cancelled.
	 */
	private volatile PlaylistFile store;
	private volatile PlaylistExpander expander;
	
	private volatile PlaylistStatus status;
	/**
	 * Set from the main thread by a CANCEL intent and read on the worker thread, hence volatile.
	 * Nothing here clears it, so it stays set for the life of this service instance.
	 */
	private volatile boolean cancelRequested;

	public Audio44079_PlaylistManager() {
		super("Audio44079_PlaylistManager");
		
		status = PlaylistStatus.UNKNOWN;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when the load neither failed nor was cancelled and the file
	 * is fresh; otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING. A
	 * cancelled load sets no status here, so the caller must detect it.
	 */
	private Playlist loadPlaylist(String pathToLoad, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;

		store = new PlaylistFile();
		
		if (store != null)
			try {
				long currentTime = System.currentTimeMillis();
				
				store.load(this, pathToLoad);
				
				if (store.isCancelled() == false && store.hasFailed() == false) {
					// Age is measured from before the read started, so time spent loading does not
					// count against it.
					long fileAge = currentTime - store.timestamp;
					
					// A max age of zero or less turns the check off. With the default of 86400000
					// ms, a file stamped 3600000 ms ago has fileAge 3600000 and is FRESH. A
					// timestamp in the future gives a negative age and counts as STALE.
					if (maxAgeMillisecs <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillisecs)) {
						loadedPlaylist = store.toPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		
		return loadedPlaylist;
	}
	
	/**
	 * Reads the status last committed by setStatus and can be called from any component with a
	 * context. It returns UNKNOWN if nothing was stored. A stored string that names no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio44079_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
	 * Reports the outcome by broadcast: PLAYLIST_SAVED carrying the path, or ERROR with status
	 * ERROR_SAVING. A null playlist, or a null or empty path, fails before any file work.
	 */
	private void savePlaylist(Playlist playlistToSave, String targetPath) {
		if (playlistToSave == null || targetPath == null || "".equals(targetPath)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(targetPath, null);
			
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		store = new PlaylistFile(playlistToSave);
		
		if (store != null)
			try {
				store.save(this, targetPath);					

				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", targetPath);

				sendBroadcast(intent);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_SAVING);
				
				broadcastError(targetPath, null);
			}
	}
	
	/**
	 * commit writes synchronously, so a readStatus that runs after this returns sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();	
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		} 
	}	
		
	/**
	 * The STATUS extra comes from the field, so callers must set the status before calling this.
	 */
	private void broadcastError(String targetPathOrNull, String playlistIdOrNull) {
		Intent intent = new Intent();
		intent.setAction("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS", status.name());
		if (targetPathOrNull != null)
			intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", targetPathOrNull);
		if (playlistIdOrNull != null)
			intent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.PLAYLIST_ID", playlistIdOrNull);

		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return PlaylistStatus.EXPANDING == readStatus(contextWrapper);
	}
	
	/**
	 * EXPANDING counts both here and in isSaving, so during an expansion both helpers report true.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		
		return (PlaylistStatus.LOADING == playlistStatus || PlaylistStatus.EXPANDING == playlistStatus);
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		
		return (PlaylistStatus.SAVING == playlistStatus || PlaylistStatus.EXPANDING == playlistStatus);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A save in progress is left to finish writing; a pending or running load or expansion is
	 * cancelled.
	 */
	@Override
	public void onDestroy() {
		// Stop any long running operation.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
			store.state = TaskState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
			
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String actionName = intent.getAction();

			if ("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.action.LOAD".equals(actionName)) {
				setStatus(PlaylistStatus.LOADING);
				
				String targetPath = intent.getStringExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME");
				long maxAgeMillisecs = intent.getLongExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (targetPath == null || "".equals(targetPath)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(targetPath, null);
					
					return;
				}

				Playlist loadedPlaylist = loadPlaylist(targetPath, maxAgeMillisecs);

				// In case we were cancelled while loading from local storage...
				if (cancelRequested || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(targetPath, null);
					return;
				} else if (loadedPlaylist != null) {
					if (loadedPlaylist != null) {
						Intent responseIntent = new Intent();
						responseIntent.setAction("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_LOADED");
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static field is set before the broadcast, so receivers calling
						// getCurrentPlaylist get the new playlist.
						currentPlaylist = loadedPlaylist;
						responseIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", targetPath);
						
						sendBroadcast(responseIntent);
					}
				} else {
					// A null result that was not cancelled means the file was not found, was stale
					// or failed to load; the STATUS extra says which.
					Intent responseIntent = new Intent();
					responseIntent.setAction("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
					responseIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.STATUS", status.name());
					responseIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME", targetPath);
					
					sendBroadcast(responseIntent);
				}
			} else if ("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.action.EXPAND".equals(actionName)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works on whatever LOAD or an earlier EXPAND left in the static field.
				// Without a playlist there, it fails with ERROR_EXPANDING.
				Playlist playlistToExpand = currentPlaylist;
		        String playlistId = null;
		        int filesResId = 0;
		        int titlesResId = 0;
		        int descriptionsResId = 0;
		        int trackTypesResId = 0;
				String targetPath = null;
				boolean saveAfterExpanding = false;
				
				if (playlistToExpand == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
					
					return;
				} else {
					playlistId = playlistToExpand.getId();
					filesResId = intent.getIntExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILES_RES_ID", 0);	
					titlesResId = intent.getIntExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TITLES_RES_ID", 0);	
					descriptionsResId = intent.getIntExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);	
					trackTypesResId = intent.getIntExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					targetPath = intent.getStringExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME");	
					
					// An empty FILENAME disables saving. A missing FILENAME reads as null, so the
					// flag is still read and the later save fails on the null path with
					// ERROR_SAVING.
					if (!"".equals(targetPath))
						saveAfterExpanding = intent.getBooleanExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);	
				}
				
				Playlist expandedPlaylist = null;

				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					
					broadcastError(null, playlistToExpand.getId());
				} else if (playlistToExpand != null) {
					Resources resources = getResources();
					
					if (resources != null) {
						expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
						
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							
							// Folder, expand policy, shuffle mode and repeat mode are copied from
							// the existing playlist before the resource tracks are added.
							expandedPlaylist = expander.setPath(playlistToExpand.getFolder())
																 .setExpandPolicy(playlistToExpand.getExpandPolicy())
																 .setShuffleMode(playlistToExpand.getShuffleMode())
																 .setRepeatMode(playlistToExpand.getRepeatMode())
																 .addTracks(files, titles, descriptions, trackTypes)
																 .build();
						}
					}
				}

				// A cancelled expander takes precedence over any result. A null result counts as
				// an error only when no CANCEL was requested.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					if (expandedPlaylist != null) {
						Intent responseIntent = new Intent();
						responseIntent.setAction("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						responseIntent.putExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						
						sendBroadcast(responseIntent);
					}
					
					// The save runs after the EXPANDED broadcast, so status moves on from EXPANDED
					// to SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
						savePlaylist(expandedPlaylist, targetPath);
				} else if (!cancelRequested) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, playlistId);
				}
			} else if ("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.action.SAVE".equals(actionName)) {
				setStatus(PlaylistStatus.SAVING);
				
	        	Playlist playlistToSave = currentPlaylist;
		        String targetPath = intent.getStringExtra("com.dalridex.tonosparawhatsapp.PlaylistManager.extra.FILENAME");
				
		        savePlaylist(playlistToSave, targetPath);
			} else if ("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.action.CANCEL".equals(actionName)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread when the intent is delivered, before IntentService queues it, so a
	 * CANCEL takes effect while an earlier request is still being handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String actionName = intent.getAction();

			if ("com.dalridex.tonosparawhatsapp.Audio44079.PlaylistManager.action.CANCEL".equals(actionName)) {
				cancelRequested = true;
				
				if (store != null)
					store.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
