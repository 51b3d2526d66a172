package com.dalridex.tonosparawhatsapp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Owns the in-memory audio cache and hands saving, loading and downloading to the AudioCacheSaver,
 * AudioCacheLoader and FileDownloader services. The saving and loading flags record the request in
 * flight, and the receivers clear them when a result for that file arrives.
 */
public class AudioCacheService extends Service  implements AudioCacheStore {

    AudioCacheListener listener;
    AudioCacheStore cache;
    String cacheFileName        = "";
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver  saverReceiver;
    private AudioCacheService$FileDownloaderReceiver   downloaderReceiver;
    boolean saving;
    String  savingFile;
    /**
     * Filename requested while a different cache was loaded. Set by requestLoad and cleared once a
     * load for that file starts or finishes. Empty means none.
     */
    String  pendingFileName       = "";
    boolean loading;
    /**
     * Empty when idle. The loader receiver compares each broadcast filename with this value.
     */
    String  loadingFile;
    
    private final Handler handler = new Handler();

    // Registers a receiver for broadcasts sent by this application's own components
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 an export flag can be passed. Not exporting keeps these receivers
        // limited to this application's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.TO_PATH",  toPath);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", autoplay);
        sendBroadcast(broadcast);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.DOWNLOADING");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.TO_PATH",  toPath);
        sendBroadcast(broadcast);
    }

    final void broadcastError() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // FILE is empty here, so receivers cannot tell which file failed.
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.FILE", "");
        sendBroadcast(broadcast);
    }
    
    final void broadcastErrorMessage(String fromUri, String message) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.ERROR_MESSAGE", message);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.FILE", fromUri);
        sendBroadcast(broadcast);
    }
    
    final void broadcastStatus(String uri, CacheState status) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.STATUS_CHANGE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as the enum name, so receivers must map it back with
        // CacheState.valueOf.
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.STATUS", status.name());
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.FILE", uri);
        sendBroadcast(broadcast);
    }
    
    final void broadcastFileError(String message) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.FILE", message);
        sendBroadcast(broadcast);
    }
    
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.DELETED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.TO_PATH",  toPath);
        sendBroadcast(broadcast);
    }

    final void broadcastLoaded(String file) {
    	
        Intent broadcast = new Intent();
        broadcast.setAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME", file);
        sendBroadcast(broadcast);
	}

    final void broadcastCancelled(String file) {
    	
        Intent broadcast = new Intent();
        broadcast.setAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME", file);
        sendBroadcast(broadcast);
	}

    final void broadcastSaved(String file) {
    	
        Intent broadcast = new Intent();
        broadcast.setAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME", file);
        sendBroadcast(broadcast);
	}

    /**
     * Starts an asynchronous save of the whole cache. Empty names are ignored, and a second save
     * to the file already being saved is refused.
     */
    private void saveCache(String filename) {
        if (filename == null || filename.length() <= 0) return;
        // Nothing to save without a cache
        if (cache == null) return;
        // Do not save over the file currently being saved
        if (filename.equals(savingFile)) return;
        // Save the cache
        Intent intent = new Intent(this, AudioCacheSaver.class);
        // The cache must be an AudioCacheMap here, or the cast throws ClassCastException.
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME",   filename);
        saving = true;
        savingFile = filename;
        startService(intent);
    }
    
    /**
     * Ensures the cache for filename is, or will become, the loaded one. If none is loaded, it
     * loads directly. If a different one is loaded, it saves that one first and records the
     * request in pendingFileName. If the same one is loaded, it only clears any pending request.
     */
    public final void requestLoad(String filename) {
        if (filename == null || filename.length() <= 0) return;
        // If a cache is already loaded, and it's not for the requested filename,
        // we need to save it and then we can load a new one from the provided filename
        // If a cache is already loaded, and it's for the requested filename, do nothing
        // If no cache has been previously loaded we simply load up the requested file
        if (cacheFileName == null || cacheFileName.length() == 0) {
            loadFile(filename);
        } 
        else {
            if (!filename.equals(cacheFileName)) {
            	// Record the request before the save starts, because the current cache is saved
            	// under its own name and not the requested one.
            	pendingFileName = filename;
                saveCache(cacheFileName);
            }
            else { pendingFileName = ""; }
        }
    }
    
    /**
     * A cache exists from construction on, so the delegating methods work before onCreate.
     */
    public AudioCacheService() { cache = new AudioCacheMap(); }

	@Override
	public IBinder onBind(Intent intent) {

		return new ServiceBinder(this);
	}
	
	@Override
    public void onCreate() {

		// Create a cache if there is none yet
		if (cache == null || cache == AudioCacheMap.AUDIOCACHE_NULL)
			cache = new AudioCacheMap();
		// Replaces whatever listener the cache had, which also covers a cache created in the
		// constructor.
		cache.setListener(new ServiceCacheListener(this));
		// *****************************************
		// Broadcast receiver for file downloads
		// *****************************************
        if (downloaderReceiver == null) {
        	// Set the intent filter for the downloader broadcast
            IntentFilter filter = new IntentFilter(
                    "com.dalridex.tonosparawhatsapp.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.dalridex.tonosparawhatsapp.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.dalridex.tonosparawhatsapp.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.dalridex.tonosparawhatsapp.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Instantiate an instance of the FileDownloader receiver 
            // and register it to handle FileDownloader broadcasts
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }
		// *****************************************
		// Broadcast receiver for cache file save
		// *****************************************
        if (saverReceiver == null) {
        	// Set the intent filter for the AudioCacheSaver broadcast
            IntentFilter filter = new IntentFilter(
                    "com.dalridex.tonosparawhatsapp.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.dalridex.tonosparawhatsapp.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.dalridex.tonosparawhatsapp.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Instantiate an instance of the AudioCacheSaver receiver 
            // and register it to handle AudioCacheSaver broadcasts
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
            	// The in-flight flags are reset only when a new receiver is registered, so a
            	// repeated onCreate leaves them as they are.
            	saving = false;
            	savingFile = "";
            }
        }
		// *****************************************
		// Broadcast receiver for cache file load
		// *****************************************
        if (loaderReceiver == null) {
        	// Set the intent filter for the AudioCacheLoader broadcast
            IntentFilter filter = new IntentFilter(
                    "com.dalridex.tonosparawhatsapp.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.dalridex.tonosparawhatsapp.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.dalridex.tonosparawhatsapp.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Instantiate an instance of the AudioCacheLoader receiver 
            // and register it to handle AudioCacheLoader broadcasts
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
            	loading = false;
            	loadingFile = "";
            }
        }
    }

	/**
	 * Unregisters the broadcast receivers, saves the current cache
	 * and releases it.
	 * */
    @Override
    public void onDestroy() {
		// *****************************************
		// Unregister broadcast receivers
		// *****************************************
        if (downloaderReceiver != null) {
            // Each receiver is unregistered once and nulled, so onCreate can register it again.
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
        	unregisterReceiver(saverReceiver);
        	saverReceiver = null;
        	saving = false;
        	savingFile = "";
        }
        if (loaderReceiver != null) {
        	unregisterReceiver(loaderReceiver);
        	loaderReceiver = null;
        	loading = false;
        	loadingFile = "";
        }
        // This runs after the saver receiver is gone, so saving stays true and no completion for
        // this save reaches the service. An empty cacheFileName skips the save.
        saveCache(cacheFileName);
        // Unregister listeners
        if (cache != null) cache.setListener(null);
        // The getters and setters fall back to their defaults from now on.
        cache = null;
    }
    
	@Override
	public boolean onUnbind(Intent intent) {

	    // Returning true makes the system call onRebind when clients bind again.
	    return true;
	}

	/**
	 * Dispatches the cache actions: save, load, download and delete.
	 * */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
    	// Every start intent must carry an action, because each branch calls equals on it.
    	String action = intent.getAction();
		// Started
    	if (action.equals("com.dalridex.tonosparawhatsapp.AudioCache.action.START")) {
		}
		// Handles a request to save the current cache to a file
    	else if (action.equals("com.dalridex.tonosparawhatsapp.AudioCache.action.SAVE_CACHE")) {
        	// Get required parameters
			String filename = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME");
			// A missing or empty FILENAME falls back to the default cache file name.
			if (filename == null || filename.length() == 0) 
				filename = "com.dalridex.tonosparawhatsapp_cache.dat";
			saveCache(filename);
    	}
		// Handles a request to load a cache from the filename
		// provided in the intent arguments
    	else if (action.equals("com.dalridex.tonosparawhatsapp.AudioCache.action.LOAD_CACHE")) {
        	// Get required parameters
			String filename = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME");
			if (filename == null || filename.length() == 0) 
				filename = "com.dalridex.tonosparawhatsapp_cache.dat";
			loadFile(filename);
    	}
		// Nothing is done for SET_ITEM
    	else if (action.equals("com.dalridex.tonosparawhatsapp.AudioCache.action.SET_ITEM")) {
    	}
		// Starts downloading a new audio file asynchronously.
    	else if (action.equals("com.dalridex.tonosparawhatsapp.AudioCache.action.DOWNLOAD")) {
        	// Get required parameters
			String uri = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.dalridex.tonosparawhatsapp.extra.OVERWRITE", false);
			boolean autoplay  = intent.getBooleanExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY",  false);
	        startDownload(uri, overwrite, autoplay);
    	}
		// Deletes a previously downloaded audio file.
    	else if (action.equals("com.dalridex.tonosparawhatsapp.AudioCache.action.DELETE")) {
        	// Get required parameters
			String uri = intent.getStringExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI");
	        deleteCachedFile(uri);
    	}
		// The system does not recreate the service after killing it, so every request needs a
		// fresh start.
		return START_NOT_STICKY;
	}

	/**
	 * Starts an asynchronous load. A repeat request for the file already loading is ignored. A
	 * request for another file starts anyway and takes over loadingFile, so the older result is
	 * dropped by the receiver.
	 */
	final void loadFile(String filename) {
        if (filename == null || filename.length() <= 0) return;
        if (cache == null) return;
        // Do not load over currently loading filename
        if (filename.equals(loadingFile)) return;
        // Start the cache loader service
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FILENAME", filename);
        loading = true;
        loadingFile = filename;
        startService(intent);
        // Starting the pending file's load fulfils the pending request.
        if (filename.equals(pendingFileName))
        	pendingFileName = "";
	}

    @Override
    public final CacheItem getCacheItem(String uri) {
    	
    	// After onDestroy the cache is null, and every accessor returns an empty default.
    	return cache != null ? cache.getCacheItem(uri) : CacheItem.empty();
    }
    
    @Override
    public final String getCacheDirPath() {
		
    	return cache != null ? cache.getCacheDirPath() : "";
	}
	
    /**
     * The listener is kept on the service itself and is not passed to the cache.
     */
    @Override
    public final void setListener(AudioCacheListener listener) {
		
		this.listener = listener;
	}
	
	@Override
    public final void setProgress(String uri, int progress) {
    	
    	if (cache != null) cache.setProgress(uri, progress);
	}
    
	@Override
    public final void setItem(String uri, int progress, CacheState status) {
    	
    	if (cache != null) cache.setItem(uri, progress, status);
	}
    
	@Override
    public final void setStatus(String uri, CacheState status) {
    	
    	if (cache != null) cache.setStatus(uri, status);
	}
    
	@Override
    public final void setPath(String uri, String path) {
    	
    	if (cache != null) cache.setPath(uri, path);
	}
    
	@Override
    public final void setCached(String uri, boolean cached) {
    	
    	if (cache != null) cache.setCached(uri, cached);
	}
    
    /**
     * Returns true when the file is already present, after broadcasting ALREADY_IN_CACHE, or when
     * a download was started. Returns false for a null or empty uri, a missing cache or unwritable
     * storage. redownload skips the cache check.
     */
    public final boolean startDownload (String uri, boolean redownload, boolean autoplay) {
        // Parameter check
		if (!(cache != null && uri != null && uri.length() > 0)) return false;
        // Is the file already in our cache? 
		if (!redownload && cache.isCached(uri)) {
			String foundPath = cache.getPath(uri);
			// The cached flag alone is not trusted. If the file has vanished, it is downloaded
			// again.
			if (new File(foundPath).exists()) {
                // We simply need change this item's state to READY 
                // and broadcast the 'ALREADY_IN_CACHE' event notification 
                cache.setStatus(uri, CacheState.READY);
                Intent broadcast = new Intent();
                broadcast.setAction("com.dalridex.tonosparawhatsapp.AudioCache.broadcast.ALREADY_IN_CACHE");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", uri);
                broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.TO_PATH",  foundPath);
                broadcast.putExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", autoplay);
                sendBroadcast(broadcast);
                return true;
            }
        }
        if (!NetworkChecker.isExternalStorageWritable())
            return false;
        // We need to download the file 
        // Set item status to QUEUED
        cache.setStatus(uri, CacheState.QUEUED);
        // Create download directory if it does not already exist
        File dir = new File(cache.getCacheDirPath());
        // The result is ignored because mkdirs returns false when the directory already exists.
        dir.mkdirs();
        // Generate the storage file name
        String path = cache.createPath(uri);
        cache.setPath(uri, path);
        // Start the file downloader service
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", uri);
        // The path is read back from the cache, so the downloader writes where the item points.
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.TO_PATH",  cache.getPath(uri));
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.ACCEPT_HEADER", 
        				"audio/*");
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.AUTOPLAY", autoplay);
        // Always false, whatever redownload was.
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.OVERWRITE", false);
        // The downloader is told to reject HTML responses in place of audio.
        ArrayList<String> list = new ArrayList<String>();
        list.add("text/html");
        intent.putStringArrayListExtra("com.dalridex.tonosparawhatsapp.extra.UNACCEPTABLE_MIME_TYPES", list);
        startService(intent);
        return true;
	}
    
	@Override
    public final boolean isCached(String uri) {
    	
    	return cache != null ? cache.isCached(uri) : false;
	}
    
	@Override
    public final boolean hasItem(String uri) {
    	
    	return cache != null ? cache.hasItem(uri) : false;
	}
    
	@Override
    public final CacheState getStatus(String uri) {
    	
    	return cache != null ? cache.getStatus(uri) : CacheState.NONE;
	}
    
	@Override
    public final String getPath(String uri) {
    	
    	return cache != null ? cache.getPath(uri) : "";
	}
    
	@Override
    public final String getTitle(String uri) {
    	
    	return cache != null ? cache.getTitle(uri) : "";
	}
    
	@Override
    public final String createPath(String uri) {
    	
    	return cache != null ? cache.createPath(uri) : "";
	}
    
    /**
     * Asks FileDownloader to cancel a download. Only items that are QUEUED or DOWNLOADING are
     * affected; otherwise nothing is sent.
     */
    public final void cancelDownload (String uri) {
		
        if (!(cache != null && uri != null && uri.length() > 0)) return;
        CacheState status = cache.getStatus(uri);
        // Only a queued or running download is cancelled
        if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING) 
        	return;
        Intent intent = new Intent(
        				"com.dalridex.tonosparawhatsapp.FileDownloader.action.CANCEL",
        				null,
        				getApplicationContext(),
        				FileDownloader.class);
        intent.putExtra("com.dalridex.tonosparawhatsapp.extra.FROM_URI", uri);
        startService(intent);
	}
	
    /**
     * Returns false for a bad uri, a missing cache, unwritable storage or an uncached item.
     * Otherwise it returns true before any deletion finishes, because deletion runs in a
     * background task.
     */
    public final boolean deleteCachedFile(String uri) {
        // Parameter check
		if (!(cache != null && uri != null && uri.length() > 0)) return false;
        if (!NetworkChecker.isExternalStorageWritable()) return false;
        // Item is not in the cache?
		if (!cache.isCached(uri)) return false;
		String path = cache.getPath(uri);
        // Nothing to delete without a path
		if (path == null || path.length() <= 0) 
			return true;
        // If the file is in the filesystem 
        if (new File(path).exists()) {
            // Delete file in a background thread
        	FileDeleteCallback callback = new FileDeleteCallback(this, uri, path);
            final FileDeleteTask task = 
            		new FileDeleteTask(callback);
            // Updating the item is left to the callback once the task completes.
            task.execute(path);
        } else { 
        	// The file is gone: mark the item as not cached
        	cache.setCached(uri, false);
        	cache.setStatus(uri, CacheState.READY);
        }

        return true;
	}
	
}
