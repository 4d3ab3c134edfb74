package com.melroto.nabawya;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads, expands and saves Audio153064's playlist one job at a time on a background thread, and
 * broadcasts each result. The playlist goes both ways through a static field, never in an intent;
 * the saved file is JSON in the app's files directory. The service stops itself when idle.
 */
public class Audio153064_PlaylistManager extends Service {
	private static final String ACTION = "com.melroto.nabawya.Audio153064.PlaylistManager.action.";
	private static final String BROADCAST = "com.melroto.nabawya.Audio153064.PlaylistManager.broadcast.";
	/**
	 * Extras share this prefix without the Audio153064 part, unlike actions and broadcasts.
	 */
	private static final String EXTRA = "com.melroto.nabawya.PlaylistManager.extra.";

	/**
	 * Volatile because the worker thread writes it and callers' threads read it.
	 */
	private static volatile Playlist playlist;
	/** The last job's state, per process. */
	private static volatile PlaylistStatus status = PlaylistStatus.NONE;
	/** Jobs started and not yet finished. */
	private static final AtomicInteger jobs = new AtomicInteger();

	private ExecutorService executor;

	public static Playlist getPlaylist() {
		return playlist;
	}

	public static void setPlaylist(Playlist newPlaylist) {
		playlist = newPlaylist;
	}

	/**
	 * True from the moment a job is queued until it finishes, whatever the status says.
	 */
	public static boolean isRunning(Context context) {
		return jobs.get() > 0;
	}

	public static boolean isExpanding(Context context) {
		return status == PlaylistStatus.EXPANDING;
	}

	public static boolean isSaving(Context context) {
		return status == PlaylistStatus.SAVING;
	}

	public static PlaylistStatus getStatus(Context context) {
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Queues the job. The playlist to expand or save is taken now, as the caller set it just
	 * before starting the service.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		final Playlist target = playlist;
		// Counted before queueing, so isRunning never reads 0 between queueing and running.
		jobs.incrementAndGet();
		// One worker thread: jobs run one at a time in the order they were started.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					handle(intent, target);
				} finally {
					jobs.decrementAndGet();
					// stopSelf(startId) stops the service only if no later start has come in, so
					// queued jobs still run.
					stopSelf(startId);
				}
			}
		});
		// Not restarted after the process is killed; an unfinished job is lost.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	private void handle(Intent intent, Playlist target) {
		String action = intent.getAction();
		// Every action needs the FILENAME extra, even EXPAND without saving: new File throws on a
		// null name.
		File file = new File(getFilesDir(), intent.getStringExtra(EXTRA + "FILENAME"));
		if ((ACTION + "LOAD").equals(action)) {
			status = PlaylistStatus.LOADING;
			long maxAge = intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0L);
			// A file as old as maxAge is stale too, so 0 always reloads.
			if (!file.exists() || ((System.currentTimeMillis() - file.lastModified()) >= maxAge)) {
				finish(PlaylistStatus.NOT_LOADED, "PLAYLIST_NOT_LOADED");
			} else {
				try {
					// The shared playlist is replaced only when read and parse both succeed; on
					// failure the old one stays.
					playlist = Playlist.fromJson(read(file));
					finish(PlaylistStatus.LOADED, "PLAYLIST_LOADED");
				} catch (IOException | JSONException e) {
					finish(PlaylistStatus.NOT_LOADED, "PLAYLIST_NOT_LOADED");
				}
			}
		} else if ((ACTION + "EXPAND").equals(action)) {
			status = PlaylistStatus.EXPANDING;
			boolean filled;
			// Playlist.sync() waits on this lock until the tracks are in.
			synchronized (Playlist.class) {
				// A missing resource id reads as 0; a null target fails without calling fill.
				filled = (target != null) && PlaylistBuilder.fill(target, getResources(),
						intent.getIntExtra(EXTRA + "FILES_RES_ID", 0), intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0),
						intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0),
						intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));
			}
			if (filled) {
				playlist = target;
				// EXPANDED is broadcast before the save, so listeners see it first, then SAVED or
				// ERROR.
				finish(PlaylistStatus.EXPANDED, "PLAYLIST_EXPANDED");
				if (intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
					save(file, target);
				}
			} else {
				finish(PlaylistStatus.ERROR_EXPANDING, "ERROR");
			}
		} else if (((ACTION + "SAVE").equals(action)) && (target != null)) {
			save(file, target);
		}
	}

	private void save(File file, Playlist target) {
		status = PlaylistStatus.SAVING;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(target.toJson().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			finish(PlaylistStatus.SAVED, "PLAYLIST_SAVED");
		} catch (IOException | JSONException e) {
			finish(PlaylistStatus.ERROR_SAVING, "ERROR");
		}
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole file is read into memory and decoded as UTF-8, the encoding save writes.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Records the status and broadcasts the result, with the status as the STATUS extra. */
	private void finish(PlaylistStatus newStatus, String result) {
		// The status is set before the broadcast, so a receiver calling getStatus sees the new
		// value.
		status = newStatus;
		// For example, "PLAYLIST_SAVED" gives "…PlaylistManager.broadcast.PLAYLIST_SAVED"; both
		// failures send "ERROR" and differ only in the STATUS extra.
		Intent intent = new Intent(BROADCAST + result);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "STATUS", newStatus.name());
		sendBroadcast(intent);
	}
}
