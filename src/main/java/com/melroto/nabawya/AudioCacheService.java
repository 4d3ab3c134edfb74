/*
 * Keeps an in-memory audio cache map and hands most AudioCacheStore calls straight to it. It also
 * starts separate services to download files, save the map and load a map, and relays their
 * outcome broadcasts under its own AudioCache actions. onCreate registers three receivers, and
 * onStartCommand turns incoming actions into calls to download, startSave, loadCache or
 * deleteItem. The four file-name fields make switching cache files happen in order: requestLoad
 * saves the current file first, and the saver receiver then loads the pending one. onDestroy saves
 * the loaded file, then drops the map, so every delegating method checks for null.
 */
package com.melroto.nabawya;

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

public class AudioCacheService extends Service implements AudioCacheStore {

    /**
     * Name of the file whose contents are in cache; it stays empty until a LOADED broadcast
     * matches loadingFileName. requestLoad compares against it, and onDestroy saves back to it.
     */
    String loadedFileName = "";
    /**
     * Name of the save in progress. startSave drops a second request for the same name, and the
     * saver receiver ignores broadcasts about any other name and clears this when the save ends.
     */
    String savingFileName;
    /**
     * Name of the load in progress; loadCache and the loader receiver use it the same way
     * savingFileName is used for saves.
     */
    String loadingFileName;
    /**
     * File to load once the current save ends, set by requestLoad and consumed by the saver
     * receiver on SAVED, CANCELLED or ERROR.
     */
    String pendingFileName = "";
    /**
     * Set and cleared together with savingFileName and loadingFileName.
     */
    boolean saving;
    boolean loading;

    /**
     * Replaced by the map from a LOADED broadcast and set to null in onDestroy. startSave casts it
     * to AudioCacheMap to send it as a parcelable extra, so any replacement must keep that type.
     */
    AudioCacheStore cache = new AudioCacheMap();
    
    private final Handler handler = new Handler();

    CacheListener listener;
 
    /**
     * Receiver fields stay null until registered, and onDestroy nulls them after unregistering, so
     * a later onCreate registers again.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    @Override 
	public IBinder onBind(Intent intent) {

	   // Clients bind to a ServiceBinder that wraps this service.
	   return new ServiceBinder(this);
	}

    @Override 
	public void onCreate() {
		
	    // A fresh map replaces the shared EMPTY instance, so the listener set next goes on a map
	    // owned by this service.
	    if (cache == null || cache == AudioCacheMap.EMPTY) {
	    	cache = new AudioCacheMap();
	    }
	    
	    cache.setListener(new ServiceCacheListener(this));
	    
	    // The filter takes the four FileDownloader outcome actions. The DEFAULT category lets
	    // broadcasts that carry that category match.
	    if (this.downloaderReceiver == null) { 
	        IntentFilter intentFilter = new IntentFilter("com.melroto.nabawya.FileDownloader.broadcast.DOWNLOADED");
	        intentFilter.addAction("com.melroto.nabawya.FileDownloader.broadcast.DOWNLOADING");
	        intentFilter.addAction("com.melroto.nabawya.FileDownloader.broadcast.CANCELLED");
	        intentFilter.addAction("com.melroto.nabawya.FileDownloader.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        downloaderReceiver = new FileDownloaderReceiver(this);

	        if (downloaderReceiver != null) {
		        registerAppReceiver(downloaderReceiver, intentFilter);	            
	        }
	    }
	    
	    if (this.saverReceiver == null) { 
	        IntentFilter intentFilter = new IntentFilter("com.melroto.nabawya.AudioCacheSaver.broadcast.SAVED");
	        intentFilter.addAction("com.melroto.nabawya.AudioCacheSaver.broadcast.CANCELLED");
	        intentFilter.addAction("com.melroto.nabawya.AudioCacheSaver.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        saverReceiver = new AudioCacheSaverReceiver(this);

	        if (saverReceiver != null) {
		        registerAppReceiver(saverReceiver, intentFilter);	  
		        // Save state starts cleared only when the saver receiver is first registered; the
		        // loader block below does the same for load state.
		        this.saving = false;
		        this.savingFileName = "";
	        }
	    }
	    
	    if (this.loaderReceiver == null) { 
	        IntentFilter intentFilter = new IntentFilter("com.melroto.nabawya.AudioCacheLoader.broadcast.LOADED");
	        intentFilter.addAction("com.melroto.nabawya.AudioCacheLoader.broadcast.CANCELLED");
	        intentFilter.addAction("com.melroto.nabawya.AudioCacheLoader.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        loaderReceiver = new AudioCacheLoaderReceiver(this);

	        if (loaderReceiver != null) {
		        registerAppReceiver(loaderReceiver, intentFilter);	  
		        this.loading = false;
		        this.loadingFileName = "";
	        }
	    }
        
	}

	/**
	 * RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and limits delivery to this app's
	 * broadcasts; older versions only offer the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	public void onDestroy() {
		
	    if (downloaderReceiver != null) {
	        unregisterReceiver(downloaderReceiver);
	        downloaderReceiver = null;
	    }
	   
	    if (saverReceiver != null) {
	        unregisterReceiver(saverReceiver);
	        saverReceiver = null;
	        this.saving = false;
	        this.savingFileName = "";
	    }

	    if (loaderReceiver != null) {
	        unregisterReceiver(loaderReceiver);
	        loaderReceiver = null;
	        this.loading = false;
	        this.loadingFileName = "";
	    }
	        
	    // onDestroy clears savingFileName first so this save is not dropped as a duplicate. It
	    // must run before cache is nulled, because startSave returns at once when cache is null.
	    // If nothing was loaded, loadedFileName is empty and no save starts.
	    startSave(loadedFileName);    
	    
		if (cache != null) {
			// The listener is detached before the map reference is dropped.
			cache.setListener(null); 
		}
		cache = null; 
    }
    
    @Override	 
	public int onStartCommand(Intent intent, int flags, int startId) {
		
	    // Chooses work by action string. START and SET_ITEM do nothing here, and an unknown action
	    // falls through to the return.
	    String action = intent.getAction();
	    
		if (action.equals("com.melroto.nabawya.AudioCache.action.START")) {
			// nothing to do
		} else if (action.equals("com.melroto.nabawya.AudioCache.action.SAVE_CACHE")) {
		    // A missing or empty FILENAME extra falls back to the default cache file name, for
		    // both SAVE_CACHE and LOAD_CACHE.
		    String fileName = intent.getStringExtra("com.melroto.nabawya.extra.FILENAME");
		    if (fileName == null || fileName.length() == 0) {
		        fileName = "com.melroto.nabawya_cache.dat";
		    }
	        startSave(fileName);
		} else if (action.equals("com.melroto.nabawya.AudioCache.action.LOAD_CACHE")) {
		    String fileName = intent.getStringExtra("com.melroto.nabawya.extra.FILENAME");
		    if (fileName == null || fileName.length() == 0) {
		        fileName = "com.melroto.nabawya_cache.dat";
		    }
	        loadCache(fileName);
		} else if (action.equals("com.melroto.nabawya.AudioCache.action.SET_ITEM")) {
	        // not handled here
		} else if (action.equals("com.melroto.nabawya.AudioCache.action.DOWNLOAD")) {
		    String uri = intent.getStringExtra("com.melroto.nabawya.extra.FROM_URI");
		    // Both flags default to false when the extras are absent.
		    boolean overwrite = intent.getBooleanExtra("com.melroto.nabawya.extra.OVERWRITE", false);
		    boolean autoPlay = intent.getBooleanExtra("com.melroto.nabawya.extra.AUTOPLAY", false);
		    
		    download(uri, overwrite, autoPlay);
		} else if (action.equals("com.melroto.nabawya.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.melroto.nabawya.extra.FROM_URI");
			
			deleteItem(uri);		
		}
	    
	    // START_NOT_STICKY tells the system not to recreate the service after it is killed.
	    return Service.START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when clients bind again after all have
		// unbound.
		return true;
	}
	
	/**
	 * Re-announces a FileDownloader DOWNLOADING event under the AudioCache action, with the source
	 * URI and target path.
	 */
	final void broadcastDownloading(String uri, String fileName) {

		Intent intent = new Intent();
		intent.setAction("com.melroto.nabawya.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melroto.nabawya.extra.FROM_URI", uri);
		intent.putExtra("com.melroto.nabawya.extra.TO_PATH", fileName);
		
		sendBroadcast(intent);
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean contains(String uri) {
		// Each delegating method falls back to a neutral value when cache is null: false,
		// CacheStatus.NONE, CacheItem.empty(), an empty string, or no action.
		return cache != null ? cache.contains(uri) : false;
	}

	@Override
	public final boolean isDownloaded(String uri) {
		return cache != null ? cache.isDownloaded(uri) : false;
	}

	@Override
	public final void setStatus(String uri, CacheStatus status) {
		if (cache != null) {
    	    cache.setStatus(uri, status);			
		}
	}

	@Override
	public final CacheStatus getStatus(String uri) {
		return cache != null ? cache.getStatus(uri) : CacheStatus.NONE;
	}

	@Override
	public final void setCached(String uri, boolean cached) {
		if (cache != null) {
    	    cache.setCached(uri, cached);			
		}
	}

	@Override
	public final CacheItem getItem(String uri) {
		
		return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}

	@Override
	public final void setProgress(String uri, int progress) {
		if (cache != null) {
    	    cache.setProgress(uri, progress);			
		}
	}

	@Override
	public final void setProgressStatus(String uri, int progress, CacheStatus status) {
		if (cache != null) {
    	    cache.setProgressStatus(uri, progress, status);			
		}
	}

	@Override
	public final void setFilePath(String fromURI, String filePath) {
		if (cache != null) {
    	    cache.setFilePath(fromURI, filePath);			
		}
	}

	@Override
	public final String getFilePath(String uri) {
		return cache != null ? cache.getFilePath(uri) : "";
	}

	@Override
	public final String getTempPath(String uri) {
		return cache != null ? cache.getTempPath(uri) : "";
	}

	@Override
	public final String createFilePath(String uri) {
		return cache != null ? cache.createFilePath(uri) : "";
	}

	// A different file is loaded only after the current cache has been saved.
	 public final void requestLoad(String fileName) {
		 
		// For example, with loadedFileName "a.dat", a request for "b.dat" stores it as pending and
		// saves "a.dat", and the saver receiver then loads "b.dat". With nothing loaded, the file
		// loads at once. A request for the file already loaded only clears any pending name. Null
		// or empty names are ignored.
		if (fileName != null && fileName.length() > 0) {
			if (loadedFileName == null || loadedFileName.length() == 0) {
				loadCache(fileName);
			} else if (!fileName.equals(loadedFileName)) {
				this.pendingFileName = fileName; 
				startSave(loadedFileName);
			} else {
				this.pendingFileName = "";
			}
		}
	 }

	private void startSave(String fileName) {
		
		// A save is skipped when the name is empty, there is no map, or the same name is already
		// being saved. savingFileName is cleared only when the saver receiver sees the outcome.
		if (fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(savingFileName)) { return; }
		
		Intent intent = new Intent(this, AudioCacheSaver.class);
		
		// The whole map travels to AudioCacheSaver as a parcelable extra, together with the target
		// file name.
		intent.putExtra("com.melroto.nabawya.extra.AUDIO_CACHE", (AudioCacheMap) cache);
		intent.putExtra("com.melroto.nabawya.extra.FILENAME", fileName);

		saving = true;
		savingFileName = fileName;

		startService(intent);
	}

	/**
	 * Carries autoPlay through from the download request, so receivers can start playback when the
	 * file arrives.
	 */
	final void broadcastDownloaded(String uri, String fileName, boolean autoPlay) {

		Intent intent = new Intent();
		intent.setAction("com.melroto.nabawya.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melroto.nabawya.extra.FROM_URI", uri);
		intent.putExtra("com.melroto.nabawya.extra.TO_PATH", fileName);
		intent.putExtra("com.melroto.nabawya.extra.AUTOPLAY", autoPlay);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String uri, String fileName) {

		Intent intent = new Intent();
		intent.setAction("com.melroto.nabawya.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melroto.nabawya.extra.FROM_URI", uri);
		intent.putExtra("com.melroto.nabawya.extra.TO_PATH", fileName);
		sendBroadcast(intent);
	}

	/**
	 * Sends an error with an empty FILE extra and no message; the loader and saver receivers use
	 * it, as does a download error that has no message.
	 */
	final void broadcastError() {

		Intent intent = new Intent();
		intent.setAction("com.melroto.nabawya.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melroto.nabawya.extra.FILE", "");
		sendBroadcast(intent);
	}

	/**
	 * FileDownloaderReceiver passes the download URI as fileName, so FILE holds the URI in that
	 * case.
	 */
	final void broadcastErrorMessage(String fileName, String message) {

		Intent intent = new Intent();
		intent.setAction("com.melroto.nabawya.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melroto.nabawya.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.melroto.nabawya.extra.FILE", fileName);
		sendBroadcast(intent);
	}

	final void broadcastFileError(String fileName) {

		Intent intent = new Intent();
		intent.setAction("com.melroto.nabawya.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melroto.nabawya.extra.FILE", fileName);
		sendBroadcast(intent);
	}

	@Override
	public final String getCacheDirectory() {
		return cache != null ? cache.getCacheDirectory() : "";
	}

	final void broadcastStatusChange(String url, CacheStatus status) {
		
		Intent intent = new Intent();
		intent.setAction("com.melroto.nabawya.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status goes out as its enum name string.
		intent.putExtra("com.melroto.nabawya.extra.STATUS", status.name());
		intent.putExtra("com.melroto.nabawya.extra.FILE", url);
		sendBroadcast(intent);
	}

	public final boolean download(String url, boolean overwrite, boolean autoPlay) {
		// Returns false when there is no map, no URL or no network. It returns true both when the
		// file is already cached and when a FileDownloader job was started.
		if (cache == null || url == null || url.length() <= 0)
			return false;
		// A cached entry counts only if its file still exists. If the file is missing, the method
		// falls through and downloads again. Passing overwrite as true skips this check entirely.
		if (!overwrite && cache.isDownloaded(url)) {
			String filePath = cache.getFilePath(url);
			File file = new File(filePath);
			if (file.exists()) {
				cache.setStatus(url, CacheStatus.READY);
				Intent intent = new Intent();
				intent.setAction("com.melroto.nabawya.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.melroto.nabawya.extra.FROM_URI", url);
				intent.putExtra("com.melroto.nabawya.extra.TO_PATH", filePath);				
				intent.putExtra("com.melroto.nabawya.extra.AUTOPLAY", autoPlay);

				sendBroadcast(intent);
				return true;
			}
		}
		if (!NetworkChecker.isAvailable()) {
			return false;
		}
		// The status is set to QUEUED before the path is assigned and the FileDownloader job starts.
		cache.setStatus(url, CacheStatus.QUEUED);
		// mkdirs creates the cache directory if needed and its result is not checked.
		// createFilePath builds a new path, which is stored before the intent reads it back with
		// getFilePath.
		File folder = new File(cache.getCacheDirectory());
		folder.mkdirs();
		String filePath = cache.createFilePath(url);
		cache.setFilePath(url, filePath);
				
	    Intent intent = new Intent(this, FileDownloader.class);

	    intent.putExtra("com.melroto.nabawya.extra.FROM_URI", url);
	    intent.putExtra("com.melroto.nabawya.extra.TO_PATH", cache.getFilePath(url));
	    // The Accept header asks for audio, and text/html is listed in the UNACCEPTABLE_MIME_TYPES
	    // extra. OVERWRITE is always false here, whatever the argument was.
	    intent.putExtra("com.melroto.nabawya.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.melroto.nabawya.extra.AUTOPLAY", autoPlay);
		intent.putExtra("com.melroto.nabawya.extra.OVERWRITE", false);
	    ArrayList<String> mimeTypes = new ArrayList<String>();
	    mimeTypes.add("text/html");
	    intent.putStringArrayListExtra("com.melroto.nabawya.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);

		startService(intent);	
		
		return true;
	}

	final void loadCache(String fileName) {

	    // A load is skipped when the name is empty, there is no map, or the same file is already
	    // loading; the map is replaced only later, by the loader receiver.
	    if (fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(loadingFileName)) { return; }
	    
	    Intent intent = new Intent(this, AudioCacheLoader.class);
	    
	    intent.putExtra("com.melroto.nabawya.extra.FILENAME", fileName);
	    
	    loading = true;
	    loadingFileName = fileName;
	    
	    startService(intent);
	    
	    // Starting the pending file directly consumes it, so the saver receiver will not start it
	    // a second time.
	    if (fileName.equals(pendingFileName)) {
	    	pendingFileName = "";
	    }
	}

    public final void cancelDownload(String uri) {

    	if (cache == null || uri == null || uri.length() <= 0) { return; }
    	
    	CacheStatus status = cache.getStatus(uri);
    	
    	// QUEUED and DOWNLOADING items both have a FileDownloader job, so both get a CANCEL intent,
    	// which reaches the downloader after the job's own start.
    	if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
    	    Intent intent = new Intent("com.melroto.nabawya.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
    	    intent.putExtra("com.melroto.nabawya.extra.FROM_URI", uri);
    	    startService(intent);
    	}
    }

    public final boolean deleteItem(String uri) {
    	
    	// Returns false when there is no map, no URI, no network, or the item is not downloaded.
    	// An item with an empty path returns true and is left unchanged.
    	if (cache == null || uri == null || uri.length() <= 0 || !NetworkChecker.isAvailable() || !cache.isDownloaded(uri)) {
				return false;
		}
			
		String filePath = cache.getFilePath(uri);
	
		if (filePath == null || filePath.length() <= 0) {
			return true;
		}
			
		File file = new File(filePath);

		// An existing file is deleted in the background by FileDeleteTask, and DeleteCallback
		// receives the URI and path. If the file is already gone, the entry is marked uncached and
		// READY right away.
		if (file.exists()) {
    		FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, uri, filePath));
    		task.execute(filePath);
		} else {
		    cache.setCached(uri, false);
		    cache.setStatus(uri, CacheStatus.READY);
		}
    	
		return true;
    }

	final void broadcastSaved(String filename) {

		Intent intent = new Intent();
		intent.setAction("com.melroto.nabawya.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melroto.nabawya.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename) {

		Intent intent = new Intent();
		intent.setAction("com.melroto.nabawya.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melroto.nabawya.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/**
	 * Shared by the loader and saver receivers when a load or a save is cancelled.
	 */
	final void broadcastCancelled(String filename) {

		Intent intent = new Intent();
		intent.setAction("com.melroto.nabawya.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melroto.nabawya.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	/**
	 * Handles AudioCacheLoader outcomes for the owning service. Each branch ignores broadcasts
	 * whose FILENAME differs from loadingFileName, so the result of an older load cannot replace
	 * the map.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		
	    final AudioCacheService service;

		@Override
		public void onReceive(Context context, Intent intent) {

			 String action = intent.getAction();

		     if ("com.melroto.nabawya.AudioCacheLoader.broadcast.LOADED".equals(action)) {
		        String filename = intent.getStringExtra("com.melroto.nabawya.extra.FILENAME");
		        if (filename == null || !filename.equals(service.loadingFileName)) {
		        	return;
		        }
			    // On LOADED, the parcelled map becomes the service's cache, gets a new listener
			    // and is recorded as the loaded file before the loading state is cleared.
			    service.loadedFileName = filename;
	            service.cache = (AudioCacheMap)intent.getParcelableExtra("com.melroto.nabawya.extra.AUDIO_CACHE");
	            if (filename.equals(service.pendingFileName)) {
	            	service.pendingFileName = "";
	            }
	            service.cache.setListener(new LoadedCacheListener(this));
	            service.broadcastLoaded(filename);
	            service.loading = false;
	            service.loadingFileName = "";
		     } else if ("com.melroto.nabawya.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
		        String filename = intent.getStringExtra("com.melroto.nabawya.extra.FILENAME");
		        if (filename == null || !filename.equals(service.loadingFileName)) {
		        	return;
		        }
		        service.broadcastCancelled(filename);
	            service.loading = false;
	            service.loadingFileName = "";
		     } else if ("com.melroto.nabawya.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			    String filename = intent.getStringExtra("com.melroto.nabawya.extra.FILENAME");
		        if (filename == null || !filename.equals(service.loadingFileName)) {
		        	return;
		        }
		        service.broadcastError();
	            service.loading = false;
	            service.loadingFileName = "";
		     }
		}

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}
	}

	/**
	 * Handles AudioCacheSaver outcomes. Every matching outcome, including CANCELLED and ERROR,
	 * clears the saving state and then loads any pending file. A file switch asked for through
	 * requestLoad therefore goes ahead even when the save fails.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
		
	    final AudioCacheService service;

		@Override
		public void onReceive(Context context, Intent intent) {

			 String action = intent.getAction();

		     if ("com.melroto.nabawya.AudioCacheSaver.broadcast.SAVED".equals(action)) {
		        String filename = intent.getStringExtra("com.melroto.nabawya.extra.FILENAME");
		        if (filename == null || !filename.equals(service.savingFileName)) {
		        	return;
		        }
		        service.broadcastSaved(filename);
	            service.saving = false;
	            service.savingFileName = "";
	            // loadCache already clears pendingFileName when it starts that file; the explicit
	            // reset also covers the case where loadCache returned early.
	            if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
	            	service.loadCache(service.pendingFileName);
	            	service.pendingFileName = "";
	            }
		     } else if ("com.melroto.nabawya.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
		        String filename = intent.getStringExtra("com.melroto.nabawya.extra.FILENAME");
		        if (filename == null || !filename.equals(service.savingFileName)) {
		        	return;
		        }
		        service.broadcastCancelled(filename);
	            service.saving = false;
	            service.savingFileName = "";
	            if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
	                service.loadCache(service.pendingFileName);
	                service.pendingFileName = "";
	            }
		     } else if ("com.melroto.nabawya.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			    String filename = intent.getStringExtra("com.melroto.nabawya.extra.FILENAME");
		        if (filename == null || !filename.equals(service.savingFileName)) {
		        	return;
		        }
		        service.broadcastError();
	            service.saving = false;
	            service.savingFileName = "";
	            if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
	                service.loadCache(service.pendingFileName);
	                service.pendingFileName = "";
	            }
		     }
		}

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}
	}

	/**
	 * Maps FileDownloader outcomes onto cache status for URIs the map already contains; broadcasts
	 * for unknown URIs are ignored. Only DOWNLOADING and DOWNLOADED are re-announced with their
	 * own actions, while ERROR goes out as an AudioCache error.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		
	    final AudioCacheService service;

		@Override
		public void onReceive(Context context, Intent intent) {

			 String action = intent.getAction();

			 if ("com.melroto.nabawya.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			    String uri = intent.getStringExtra("com.melroto.nabawya.extra.FROM_URI");
			    if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
					String fileName = intent.getStringExtra("com.melroto.nabawya.extra.TO_PATH");
					service.cache.setStatus(uri, CacheStatus.DOWNLOADING);
					service.broadcastDownloading(uri, fileName);
			    }		    
			 } 
			 
		     // The DOWNLOADING check above is a separate if, but the actions differ, so at most
		     // one branch runs for a broadcast.
		     if ("com.melroto.nabawya.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			    String uri = intent.getStringExtra("com.melroto.nabawya.extra.FROM_URI");
			    if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
					String fileName = intent.getStringExtra("com.melroto.nabawya.extra.TO_PATH");
					// The entry is marked cached before its status becomes DOWNLOADED, so
					// isDownloaded-based checks see the file once the status changes.
					service.cache.setCached(uri, true);
					service.cache.setStatus(uri, CacheStatus.DOWNLOADED);
			        boolean autoPlay = intent.getBooleanExtra("com.melroto.nabawya.extra.AUTOPLAY", false);
					service.broadcastDownloaded(uri, fileName, autoPlay);
			    }
		     } else if ("com.melroto.nabawya.FileDownloader.broadcast.CANCELLED".equals(action)) {
		 	    String uri = intent.getStringExtra("com.melroto.nabawya.extra.FROM_URI");
			    if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
					// A cancelled download only gets a CANCELLED status; no AudioCache broadcast
					// is sent.
					service.cache.setStatus(uri, CacheStatus.CANCELLED);
			    }
		     } else if ("com.melroto.nabawya.FileDownloader.broadcast.ERROR".equals(action)) {
			    String uri = intent.getStringExtra("com.melroto.nabawya.extra.FROM_URI");
			    if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
					service.cache.setStatus(uri, CacheStatus.ERROR);
		            // An error message from the downloader is forwarded when present; otherwise
		            // the plain error broadcast is sent.
		            String message = intent.getStringExtra("com.melroto.nabawya.extra.ERROR_MESSAGE");
		            if (message != null && message.length() > 0) {
		            	service.broadcastErrorMessage(uri, message);
		            } else {
		                service.broadcastError();
		            }
			    }
		     }
		}

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}
	}

}
