package com.melroto.nabawya;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Bound and started service that plays the items of a playlist with one MediaPlayer. Clients
 * send it the play, pause, stop, previous and next actions as start intents; it keeps the
 * playback state, mirrors it onto the playlist, and broadcasts every change (state, position,
 * now-playing text, track, error) for the activity's receiver. With no track prepared, previous
 * and next only move the playlist's current track.
 */
public class AudioService extends Service {
	private static final String ACTION_PLAY = "com.melroto.nabawya.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.melroto.nabawya.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.melroto.nabawya.audio.action.STOP";
	private static final String ACTION_PREVIOUS = "com.melroto.nabawya.audio.action.PREVIOUS";
	private static final String ACTION_NEXT = "com.melroto.nabawya.audio.action.NEXT";
	private static final String ACTION_PLAY_IF_PAUSED = "com.melroto.nabawya.audio.action.PLAY_IF_PAUSED";

	private MediaPlayer player;
	private Playlist playlist;
	/**
	 * Starts Idle, and stop() ignores Idle, so STOP on a fresh service broadcasts nothing.
	 */
	private PlaybackState state = PlaybackState.Idle;
	/** The item loaded into the player; it stays after a stop, and is null until a first play. */
	private AudioItem currentItem;
	/**
	 * When false, a track that ends stops playback instead of advancing. A client clears it just
	 * before sending an explicit request, so a track end that lands before the request is handled
	 * cannot start another track over the user's choice; handling the next request (an action or
	 * seekTo) sets it again.
	 */
	private boolean autoAdvance = true;
	private StreamType playbackMode = StreamType.STREAM;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		// The player was created on the main thread, so these callbacks run there too.
		player.setOnPreparedListener(mp -> onPrepared());
		player.setOnCompletionListener(mp -> onCompletion());
		player.setOnErrorListener((mp, what, extra) -> {
			fail(getString(R.string.error_playing, getNowPlayingText()));
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		});
	}

	@Override
	public void onDestroy() {
		player.release();
		player = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// Every start intent turns auto-advance back on; see autoAdvance.
		autoAdvance = true;
		if (ACTION_PLAY.equals(action)) {
			// Without TRACK_INDEX the playlist's current track plays; with no playlist nothing
			// happens.
			int index = intent.getIntExtra("com.melroto.nabawya.extra.TRACK_INDEX",
					(playlist != null) ? playlist.getCurrentIndex() : -1);
			if ((playlist != null) && playlist.isValidIndex(index)) {
				// Paused on the same track resumes from the pause point instead of reopening from
				// the start.
				if ((state == PlaybackState.Paused) && AudioItem.matches(playlist.getItem(index), currentItem)) {
					resume();
				} else {
					open(index);
				}
			}
		} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
			// Only ever resumes: a missing or different item, or any state but Paused, leaves
			// playback as it is.
			AudioItem item = intent.getParcelableExtra("com.melroto.nabawya.extra.AUDIO_ITEM");
			if ((state == PlaybackState.Paused) && (item != null) && AudioItem.matches(item, currentItem)) {
				resume();
			}
		} else if (ACTION_PAUSE.equals(action)) {
			if (state == PlaybackState.Playing) {
				player.pause();
				setState(PlaybackState.Paused);
			}
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null) {
				// The playlist moves first. With nothing prepared, only the new current track is
				// broadcast; an answer of -1 leaves the prepared track playing.
				int index = playlist.previous();
				if (!isPrepared()) {
					refresh();
				} else if (index != -1) {
					open(index);
				}
			}
		} else if (ACTION_NEXT.equals(action)) {
			// While Preparing, isPrepared is false, so NEXT only moves the index and the preparing
			// track still starts.
			if (isPrepared()) {
				advance(AdvanceType.MANUAL);
			} else if (playlist != null) {
				playlist.next(AdvanceType.MANUAL);
				refresh();
			}
		}
		// Not restarted by the system after the process is killed.
		return Service.START_NOT_STICKY;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Puts the playlist in line with what plays: its current index moves to the loaded item, and
	 * it takes the service's state.
	 */
	public void syncPlaylist() {
		if (playlist != null) {
			if (currentItem != null) {
				// Matched by uri and title first, then by uri alone, so a retitled entry still
				// counts as the loaded track.
				int index = playlist.indexOf(currentItem);
				if (index == -1) {
					index = playlist.indexOfUri(currentItem.getUri());
				}
				// If neither finds it, the current index is left as it was.
				if (playlist.isValidIndex(index)) {
					playlist.setCurrentIndex(index);
				}
			}
			playlist.setPlaybackState(state);
		}
	}

	/**
	 * Mirrors the state onto the playlist and broadcasts the state and now-playing text again, for
	 * a client that has just set a playlist or missed earlier broadcasts.
	 */
	public void refresh() {
		// Re-sends the unchanged state, which also writes it to the playlist.
		setState(state);
		broadcastNowPlayingText();
	}

	public PlaybackState getState() {
		return state;
	}

	public PlaybackState getPlaybackState() {
		return state;
	}

	public boolean isIdle() {
		return state == PlaybackState.Idle;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** True while a track is prepared, that is Playing or Paused. */
	public boolean isPrepared() {
		return (state == PlaybackState.Playing) || (state == PlaybackState.Paused);
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public int getDuration() {
		// The player has no duration before onPrepared or after a reset, hence -1 outside Playing
		// and Paused.
		return isPrepared() ? player.getDuration() : -1;
	}

	public int getPosition() {
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	/** Seeks the prepared track and broadcasts the new position; it also re-enables auto-advance. */
	public void seekTo(int position) {
		autoAdvance = true;
		if (isPrepared()) {
			// Milliseconds, as MediaPlayer.seekTo takes them; the broadcast goes out at once, not
			// when the seek completes.
			player.seekTo(position);
			Intent intent = broadcastIntent("POSITION_CHANGED");
			intent.putExtra("com.melroto.nabawya.extra.SEEK_POSITION", position);
			sendBroadcast(intent);
		}
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The loaded item's title, or the "no track" text when nothing has been played. */
	public String getNowPlayingText() {
		return (currentItem != null) ? currentItem.getTitle() : getString(R.string.no_track);
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public RepeatMode getRepeatMode() {
		// With no playlist, OFF is reported as the default.
		return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public PlaylistMode getPlaylistMode() {
		return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	public void setPlaybackMode(StreamType playbackMode) {
		this.playbackMode = playbackMode;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	/**
	 * Makes the track at this index current and prepares it; onPrepared starts it. A bundled asset
	 * is read from the playlist's asset folder, any other item from its URI.
	 */
	private void open(int index) {
		// The index must be valid: callers check isValidIndex or use an index the playlist
		// returned.
		AudioItem item = playlist.getItem(index);
		playlist.setCurrentIndex(index);
		currentItem = item;
		// TRACK_CHANGED and the title go out before preparing, so the UI shows the new track even
		// if opening fails.
		sendBroadcast(broadcastIntent("TRACK_CHANGED"));
		broadcastNowPlayingText();
		// reset returns the player to Idle, the only state in which setDataSource is allowed.
		player.reset();
		try {
			if (item.isAsset()) {
				// The path is folder, "/" and the relative uri: folder "tracks" and uri "a.mp3"
				// give "tracks/a.mp3". openFd works only on assets stored uncompressed.
				AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// The player does not need the descriptor once setDataSource returns, so it is
				// closed here.
				fd.close();
			} else {
				player.setDataSource(item.getUri());
			}
			// Set before prepareAsync; onPrepared later moves the state to Playing.
			setState(PlaybackState.Preparing);
			player.prepareAsync();
		} catch (Exception e) {
			fail(getString(R.string.error_playing, item.getTitle()));
		}
	}

	private void onPrepared() {
		// Playback starts as soon as preparation ends; there is no prepared-but-not-started state.
		player.start();
		setState(PlaybackState.Playing);
	}

	private void resume() {
		player.start();
		setState(PlaybackState.Playing);
	}

	/** A track that ends moves on as the playlist's repeat and shuffle modes decide. */
	private void onCompletion() {
		if (autoAdvance) {
			advance(AdvanceType.AUTOMATIC);
		} else {
			stop();
		}
	}

	/** Plays the playlist's next index, or stops when the playlist answers -1. */
	private void advance(AdvanceType advanceType) {
		if (playlist != null) {
			int index = playlist.next(advanceType);
			if (index != -1) {
				open(index);
			} else {
				stop();
			}
		}
	}

	private void stop() {
		// Idle and Stopped are left alone, so a repeated stop sends no second STATE_CHANGED.
		if ((state != PlaybackState.Idle) && (state != PlaybackState.Stopped)) {
			player.reset();
			setState(PlaybackState.Stopped);
		}
	}

	/**
	 * Stops the player and then broadcasts the error, in that order: the activity blanks its title
	 * on Stopped, so the message sent after it stays on screen.
	 */
	private void fail(String message) {
		// Unlike stop(), this always resets and broadcasts Stopped, even from Idle.
		player.reset();
		setState(PlaybackState.Stopped);
		Intent intent = broadcastIntent("ERROR");
		intent.putExtra("com.melroto.nabawya.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	private void setState(PlaybackState newState) {
		state = newState;
		// The playlist is updated before the broadcast, so receivers reading the playlist see the
		// new state.
		if (playlist != null) {
			playlist.setPlaybackState(newState);
		}
		Intent intent = broadcastIntent("STATE_CHANGED");
		intent.putExtra("com.melroto.nabawya.extra.STATE", newState.name());
		intent.putExtra("com.melroto.nabawya.extra.PLAYER_TYPE", 0);
		sendBroadcast(intent);
	}

	private void broadcastNowPlayingText() {
		Intent intent = broadcastIntent("NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra("com.melroto.nabawya.extra.NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(intent);
	}

	private Intent broadcastIntent(String name) {
		// For example, "STATE_CHANGED" becomes "com.melroto.nabawya.broadcast.STATE_CHANGED".
		Intent intent = new Intent("com.melroto.nabawya.broadcast." + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
