/*
 * Shows one fixed playlist as a list with play, pause, previous and next controls, a seek bar,
 * shuffle and repeat indicators, and a long-press menu for playing, sharing, track info, ringtone
 * sounds and cache downloads. Playback runs in AudioService: this activity binds to it and sends
 * it action intents, and the service reports back through broadcasts that AudioServiceReceiver
 * turns into calls to the static helpers here. An expandable playlist is loaded, expanded and
 * saved by Audio153064_PlaylistManager, whose results PlaylistManagerReceiver swaps in and syncs
 * with the service; otherwise onCreate builds the playlist directly. Shuffle and repeat modes live
 * in the "com.melroto.nabawya.AudioActivity" preferences and are read back on every query. onStart
 * binds and registers the receivers and onStop undoes both, so receiver callbacks only arrive
 * between those two calls.
 */
package com.melroto.nabawya;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio153064 extends SherlockListActivity implements OnClickListener {
	/**
	 * Shared by all instances; onCreate asks it to resolve the "classic" theme that ActivityHelper
	 * applies to the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActivityHelper, and the share text
	 * uses it to fetch the activity title when nothing is playing.
	 */
	int themeId = -1;

	/**
	 * Starts as STREAM and is read again from PodcastPreferences on every onStart; getPlaybackMode
	 * hands it to other classes.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * The list's playlist; null until onCreate builds it or PlaylistManagerReceiver delivers a
	 * loaded or expanded one, so every use checks it first.
	 */
	Playlist playlist;
	/**
	 * Created lazily by showToast and then reused, so consecutive shuffle or repeat messages go
	 * through one Toast object with new text.
	 */
	private Toast toast = null;

	/**
	 * True while the track info dialog is open. It survives recreation through the bundle, makes
	 * onPrepareDialog fill dialog 2, and makes onCreate load the saved playlist with a maximum age
	 * of zero.
	 */
	boolean showingTrackInfo;
	/**
	 * Content view of dialog 2, inflated once in onCreateDialog; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Texts for the info dialog sections; a null or empty value hides that section's heading, line
	 * and text. All six are saved to and restored from the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog's scroll view; captured in onSaveInstanceState only while
	 * the dialog is shown, restored in onCreate and zeroed by resetTrackInfoScroll.
	 */
	int trackInfoScrollY;

	/**
	 * Bound audio service; checked for null before calls and cleared in onDestroy.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Bound cache service; while it is null, download and delete requests go to AudioCacheService
	 * as intents instead, and isCached reports false.
	 */
	AudioCacheService cacheService;
	boolean serviceBound;
	/**
	 * serviceConnected and bindRequested decide binding: onStart binds only when both are false,
	 * playTrack sets bindRequested when it binds, and onStop unbinds when either is set and then
	 * clears both, so a bind still pending at stop is released as well.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;

	/**
	 * Registered in onStart and unregistered and nulled in onStop; the null check in onStart keeps
	 * it from being registered twice.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * These three flags gate both the long-press menu entries and their handlers in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	/**
	 * When true the playlist comes from Audio153064_PlaylistManager instead of being built
	 * directly, and onStop and onRestart save or reload it.
	 */
	private boolean playlistIsExpandable;
	/**
	 * shareEnabled governs the long-press share entry; shareMenuEnabled keeps or removes the share
	 * item in the options menu.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	LoadTask loadTask;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved in
	 * the bundle and compared with the no_track string by AudioServiceReceiver.
	 */
	String statusText;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Looked up again by updateSeekBar and resetSeekBar and cleared in onStop; the receivers only
	 * touch it when it is non-null.
	 */
	SeekBar seekBar;
	boolean timeHidden = false;

	/**
	 * Created with the activity, so runnables posted through it run on the thread that built the
	 * activity; info results are delivered this way.
	 */
	private final Handler handler = new Handler();
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;

	/**
	 * List view state from onRestoreInstanceState; onResume applies it once and clears it so later
	 * resumes keep the current scroll.
	 */
	private Parcelable listState;
	/**
	 * When true, the next refreshList may start track 0; onCreate clears it and refreshList clears
	 * it after its check.
	 */
	boolean pendingRestore;

	/**
	 * The refresh menu item whose action view becomes a spinner; null before the options menu
	 * exists and when needRefreshAction removes the item.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before refreshItem existed; onCreateOptionsMenu replays it,
	 * and it is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Keeps the refresh item in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Added to every list position to turn it into a playlist index; it starts at 0, so positions
	 * and indexes are equal.
	 */
	private int positionOffset;
	private static boolean sFirstRun = true;
	/**
	 * Volatile, so a write from any thread is visible to the UI thread. A live stream whose URI
	 * equals it skips the stream info fetch; the bundle keeps it under "LastBad7Html".
	 */
	volatile String lastBadHtml;

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private MetadataTask metadataTask;
	/**
	 * The fetch onPrepareDialog starts for dialog 3; cancelled in onDestroy and cleared when
	 * results are posted.
	 */
	InfoTask infoTask;

	/**
	 * Item whose info is being fetched; saved as a parcelable so a recreated activity knows a
	 * fetch was under way.
	 */
	AudioItem pendingInfoItem;

	/**
	 * The same connection object binds in onStart and playTrack and unbinds in onStop, as
	 * unbindService needs the object that was bound.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);

	/**
	 * AudioServiceReceiver uses it to format seek positions for the current time view.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds "title (artist, album, year)" from the non-empty parts only, joined by ", ", and
	 * appends the URI when the item asks for it. Example: title T, no artist, album B, year Y
	 * gives "T (B, Y)"; title T alone gives "T". With an empty title the URI alone is used, and a
	 * null item yields an empty name; either way the name is wrapped in the listening_to string.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if ((nowPlaying != null) && (nowPlaying.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				// The URI is appended only in the titled branch; an untitled item already uses the
				// URI as its whole name.
				if (item.isUriShown()) {
					String show = item.getUri();
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += show;
				}
			} else {
				// An untitled item falls back to its URI; a null or empty URI becomes "" so the
				// format below never receives null.
				nowPlaying = item.getUri();
				if ((nowPlaying != null) && (nowPlaying.length() > 0)) {
					nowPlaying = item.getUri();
				} else {
					nowPlaying = "";
				}
			}
		}
		// The wrapping happens even when the name is empty.
		nowPlaying = this.getString(R.string.listening_to, nowPlaying);
		return nowPlaying;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and for the phone ringtone type that the device has telephony;
	 * the first failed check shows a long toast. When all pass, SetRingtoneService receives the
	 * item, the playlist folder and the type, and its outcome comes back as a broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					// getRingtoneTypeName throws for types other than ringtone, notification and
					// alarm, and onContextItemSelected only passes those three.
					if (item.getChannel().isLiveStream()) {
						String ringtone = getRingtoneTypeName(type);
						Toast.makeText(this, (getString(R.string.unable_to_set_live_stream, ringtone)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {

						Intent msgIntent = new Intent(this, SetRingtoneService.class);
						msgIntent.putExtra("com.melroto.nabawya.SetRingtoneService.AUDIO_ITEM", item);
						msgIntent.putExtra("com.melroto.nabawya.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						msgIntent.putExtra("com.melroto.nabawya.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(msgIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtone = getRingtoneTypeName(type);
			Toast.makeText(this, (getString(R.string.unable_to_set_no_external_storage, ringtone)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Audio153064_PlaylistManager to load the saved JSON playlist, passing maxAgeMillis as
	 * its maximum age. The answer arrives at PlaylistManagerReceiver as PLAYLIST_LOADED, or as
	 * PLAYLIST_NOT_LOADED, which makes it call expandPlaylist. onCreate passes 0 or one day,
	 * onRestart one day.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent msgIntent = new Intent("com.melroto.nabawya.Audio153064.PlaylistManager.action.LOAD", null, this,
				Audio153064_PlaylistManager.class);
		msgIntent.putExtra("com.melroto.nabawya.PlaylistManager.extra.FILENAME", "Audio153064_playlist.json");
		msgIntent.putExtra("com.melroto.nabawya.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(msgIntent);
	}

	/**
	 * The first call creates the PlaylistAdapter; later calls swap the playlist into the existing
	 * adapter. The scroll position saved by savePlaybackState is then reapplied, and a pending
	 * restore starts track 0 when the service is idle, or stopped on a different playlist.
	 * Example: a service stopped on this same playlist is left alone, one stopped on another plays
	 * track 0. Nothing happens when listView is null.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist));
			} else {
				PlaylistAdapter adapter = ((PlaylistAdapter) listAdapter);
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// listIndex and listTop default to 0, so a first run scrolls to the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView view = getListView();
				view.setSelectionFromTop(index, top);
			}
			// Needs both a playlist and the service; pendingRestore is cleared only when this
			// branch runs, so otherwise it stays set for the next refresh.
			if (pendingRestore && (playlist != null) && (audioService != null)) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
				boolean isPlaylistBound = playlist.isSamePlaylist(audioServicePlaylist);
				if (audioService.isIdle() || (audioService.isStopped() && !isPlaylistBound)) {
					playTrack(0);
				}
				pendingRestore = false;
			}
		}
	}

	static void showPlaylist(Audio153064 activity, ListView listView) {
		activity.refreshList(listView);
	}

	/**
	 * Fills the track info fields for a live stream from its server metadata.
	 */
	static void setStreamTrackInfo(Audio153064 activity, AudioItem item, PlaybackCallback info) {
		// empty() is compared by identity, so only that exact placeholder object counts as having
		// no metadata.
		if ((info != null) && (info != PlaybackCallback.empty())) {
			String newline = System.getProperty("line.separator");
			// The stream's current song follows the station title after a blank line.
			if (info.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// A nonzero status shows online and zero shows offline, followed by one line each for
			// current and unique listeners, peak listeners, maximum listeners and bitrate.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(newline)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(newline)
					.append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
					.append(newline)
					.append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
					.append(newline)
					.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year, so clearing them hides those dialog sections.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the fetch bookkeeping before posting, so a state save after this point no longer
	 * records a fetch in progress; AudioPlaybackStarter then runs on the handler's thread with the
	 * item and result.
	 */
	private void postTrackInfo(AudioItem item, PlaybackCallback playbackCallback) {
		infoTask = null;
		pendingInfoItem = null;
		if (handler != null) {
			handler.post(new AudioPlaybackStarter(this, item, playbackCallback));
		}
	}

	/**
	 * SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView imageView;

		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist, shuffling it when switching to SHUFFLE, then to
	 * the service's playlist, which is shuffled only when its order differs from the activity's,
	 * so two playlists already in the same order keep it. The mode name is committed to
	 * preferences, which getPlaylistMode reads back, making them the source for the mode shown
	 * later. The toast appears only for non-empty text; menu selections pass null.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toast) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				if (playlist != null) {
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences prefs = this.getSharedPreferences("com.melroto.nabawya.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", playlistMode.name());
				ed.commit();
			}
		}
		if ((toast != null) && (toast.length() > 0)) {
			showToast(toast);
		}
	}

	/**
	 * OFF and any unlisted mode show the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView;

		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * The service, the playlist and the REPEAT_MODE preference all receive the mode; getRepeatMode
	 * reads the preference back, so it decides what the indicator and menu show later.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = this.getSharedPreferences("com.melroto.nabawya.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((toast != null) && (toast.length() > 0)) {
			showToast(toast);
		}
	}

	/**
	 * The pause button shows only when playState is true and the service is playing this
	 * activity's playlist; otherwise the play button shows, so exactly one of the two is visible.
	 * The buttons are looked up lazily and cached.
	 */
	private void updatePlayPauseButtons(boolean playState) {
		boolean isPlaying = playState && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Always returns true.
	 */
	static boolean shouldUpdateSeekBar() {
		return true;
	}

	/**
	 * True only when the cache service is bound, uri is non-empty, and a file exists at the path
	 * the cache service gives for that uri.
	 */
	static boolean isCached(Audio153064 activity, String uri) {
		return (activity.cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(activity.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null html returns false, so a null URI is treated like the last bad one and skips the
	 * fetch.
	 */
	private boolean differsFromLastBad(String html) {
		return (html != null) && (!html.equals(lastBadHtml));
	}

	/**
	 * Makes position current in the playlist, hands the playlist to the service with auto-advance
	 * off, and sends the play action with TRACK_INDEX. Needs a list adapter holding an item at
	 * position; nothing is sent without the service.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = ((AudioItem) getListAdapter().getItem(position));
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoAdvance(false);
				Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				msgIntent.putExtra("com.melroto.nabawya.extra.TRACK_INDEX", position);
				startService(msgIntent);
				// Dropping the cached title view makes the next updateSeekBar look it up again and
				// show the service's now-playing text.
				trackTitleView = null;
				// bindRequested is set so onStart does not bind a second time and onStop unbinds;
				// when already connected, the seek bar is refreshed directly.
				if (!serviceConnected) {
					bindRequested = true;
					bindService(msgIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	static void deliverTrackInfo(Audio153064 activity, AudioItem item, PlaybackCallback info) {
		activity.postTrackInfo(item, info);
	}

	/**
	 * Carries the current track and playback state of the service's playlist
	 * over to the new playlist and hands it to the service.
	 */
	static void syncServicePlaylist(Audio153064 activity, Playlist newPlaylist) {
		if ((activity.audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// When the service holds neither the activity's current playlist nor the same
				// playlist as newPlaylist, it keeps its own and nothing is handed over.
				if (!servicePlaylist.isSameAs(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept while it still points at the item being played.
					// If it is -1 or points elsewhere, the playing item is searched in newPlaylist
					// by item, then by URI. Example: index 3, but the playing item sits at 5 in
					// newPlaylist, so 5 is used; an item not found gives -1.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1)
							|| (!AudioItem.matches(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))) {
						AudioItem audioItem = activity.audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An invalid index such as -1 leaves newPlaylist's own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The state is copied whenever the service had a playlist; a service without one
				// receives newPlaylist with no copied state. The early return above is the only
				// path that leaves the service's playlist in place.
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	static void setPlayPauseState(Audio153064 activity, boolean playState) {
		activity.updatePlayPauseButtons(playState);
	}

	/**
	 * Ignores null or empty text.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	static boolean isSeeking() {
		return false;
	}

	static boolean isNewBadHtml(Audio153064 activity, String html) {
		return activity.differsFromLastBad(html);
	}

	/**
	 * Maps the three RingtoneManager types to their display names for toasts; any other type
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String ringtone = null;

		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			ringtone = getString(R.string.alarm_sound);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			ringtone = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_RINGTONE:
			ringtone = getString(R.string.ringtone);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtone;
	}

	/**
	 * Caches the view after the first lookup and does nothing if the layout has none.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static int resetTrackInfoScroll(Audio153064 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Caches the view after the first lookup; used for the running time and the blink.
	 */
	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	static boolean isCacheEnabled() {
		return false;
	}

	static AudioItem clearPendingInfoItem(Audio153064 activity) {
		activity.pendingInfoItem = null;
		return null;
	}

	/**
	 * Builds a fresh playlist from the fixed path with the stored modes, puts it in
	 * Audio153064_PlaylistManager's static slot and asks the manager to expand it from the track
	 * resource arrays and save the JSON afterwards. The result arrives at PlaylistManagerReceiver
	 * as PLAYLIST_EXPANDED, which hides the spinner started here. If the build fails, a toast
	 * appears and the current playlist is redrawn.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.melroto.nabawya.Audio153064.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio153064_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newPlaylist = builder.setPath("Audio153064/playlist_620470_631726_153064").setUpdateMode(UpdateMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio153064_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.melroto.nabawya.PlaylistManager.extra.FILES_RES_ID", R.array.Audio153064_track_files);
			intent.putExtra("com.melroto.nabawya.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio153064_track_titles);
			intent.putExtra("com.melroto.nabawya.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio153064_track_descriptions);
			intent.putExtra("com.melroto.nabawya.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio153064_track_types);
			intent.putExtra("com.melroto.nabawya.PlaylistManager.extra.FILENAME", "Audio153064_playlist.json");
			intent.putExtra("com.melroto.nabawya.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(this.getListView());
		}
	}

	/**
	 * statusText is updated even when no title view exists, so saved state and the receivers still
	 * see the last title.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static InfoTask clearInfoTask(Audio153064 activity) {
		activity.infoTask = null;
		return null;
	}

	/**
	 * The stored REPEAT_MODE preference decides and a missing key yields OFF. valueOf never
	 * returns null and throws on an unknown name, so the fallbacks below run only when the
	 * preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.melroto.nabawya.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode, using PLAYLIST_MODE and defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.melroto.nabawya.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top offset so refreshList can restore the scroll with
	 * setSelectionFromTop. Example: row 12 scrolled 30 pixels under the top edge is saved as
	 * listIndex 12 and listTop -30. The player state and current track are stored too when a
	 * playlist exists.
	 */
	private void savePlaybackState() {
		int index = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		// An empty list has no child, so the offset defaults to 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service exists and holds the same playlist as this activity; the
	 * controls, seek bar and receivers act on the service only then.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlayingPlaylist;
		if (audioService != null) {
			if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
				isPlayingPlaylist = true;
			} else {
				isPlayingPlaylist = false;
			}
		} else {
			isPlayingPlaylist = false;
		}
		return isPlayingPlaylist;
	}

	/**
	 * Removes the pending toggle, marks the timer stopped and sets the current time view visible;
	 * needs both the timer and the time view.
	 */
	static void stopBlinking(Audio153064 activity) {
		if ((activity.blinkTimer != null) && (activity.currentTimeView != null)) {
			BlinkTimer timer = activity.blinkTimer;
			timer.handler.removeCallbacks(timer.runnable);
			timer.running = false;
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without a TelephonyManager the device is taken as capable; otherwise phone type NONE means
	 * no telephony.
	 */
	private boolean hasTelephony() {
		boolean capable = false;
		TelephonyManager telMan = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		if (telMan == null) {
			capable = true;
		} else {
			capable = (telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return capable;
	}

	/**
	 * Uses the service's now-playing text while it is prepared, ignoring the no_track placeholder,
	 * plus the URI when the item shows it; otherwise the playlist's current item through
	 * getNowPlayingText. When both give nothing, the text names the activity title.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if ((audioService != null) && audioService.isPrepared()) {
			String trackName = audioService.getNowPlayingText();
			if ((trackName != null) && (trackName.length() > 0) && (!(trackName.equals(getString(R.string.no_track))))) {
				nowPlaying = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if ((audioItem != null) && audioItem.isUriShown()) {
				String show = audioItem.getUri();
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += show;
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem audioItem = playlist.getCurrentItem();
			nowPlaying = getNowPlayingText(audioItem);
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActivityHelper.getTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * When the menu item does not exist yet, the request is remembered and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Used on a stop: progress 0 and time "0:00".
	 */
	static void resetSeekBar(Audio153064 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	/**
	 * Also drops a remembered request, so a menu created later does not show the spinner.
	 */
	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Looks the seek bar up afresh and enables it only when the service plays this playlist. When
	 * the service is prepared, the maximum and progress come from its duration and position, where
	 * -1 means unknown and shows "0:00"; while playing, progressRunnable is posted one second
	 * later. The listener and the play and pause buttons are refreshed on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					// A null title view, as left by playTrack and onStop, means the title is
					// fetched again from the service.
					if (trackTitleView == null) {
						String trackName = audioService.getNowPlayingText();
						setTrackTitle(trackName);
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// Only a playing service schedules the next tick, so a paused track shows a
					// still position.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Puts the current playlist in the manager's static slot and asks it to write the JSON file
	 * that loadPlaylist later reads; the manager answers with PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.melroto.nabawya.Audio153064.PlaylistManager.action.SAVE", null, this,
				Audio153064_PlaylistManager.class);
		intent.putExtra("com.melroto.nabawya.PlaylistManager.extra.FILENAME", "Audio153064_playlist.json");
		Audio153064_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Posts the toggle only when the timer is not running, so repeated Paused broadcasts do not
	 * stack callbacks.
	 */
	static void startBlinking(Audio153064 activity) {
		if (activity.blinkTimer != null) {
			BlinkTimer timer = activity.blinkTimer;
			if (!timer.running) {
				timer.handler.postDelayed(timer.runnable, timer.delayMillis);
				timer.running = true;
			}
		}
	}

	/**
	 * Both indicators follow the stored preferences, not the playlist's own modes.
	 */
	static void updateModeIndicators(Audio153064 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * Used by the connection side to start the list's first track.
	 */
	static void playFirstTrack(Audio153064 activity) {
		activity.playTrack(0);
	}

	static boolean clearPendingRestore(Audio153064 activity) {
		activity.pendingRestore = false;
		return false;
	}

	static LoadTask clearLoadTask(Audio153064 activity) {
		activity.loadTask = null;
		return null;
	}

	/**
	 * The simple class name, "Audio153064".
	 */
	static String getTag(Audio153064 activity) {
		return activity.getClass().getSimpleName();
	}

	/**
	 * A service found paused on binding shows the play button and the blinking time.
	 */
	static void showPausedState(Audio153064 activity) {
		activity.updatePlayPauseButtons(false);
		startBlinking(activity);
	}

	/**
	 * Once the connection has adopted or handed over the playlist, the controls follow the service.
	 */
	static void onAudioServiceReady(Audio153064 activity) {
		activity.updateSeekBar();
	}

	static StreamType getPlaybackMode(Audio153064 activity) {
		return activity.streamType;
	}

	/**
	 * Called when the cache service disconnects, so later cache actions go out as intents.
	 */
	static void onCacheServiceLost(Audio153064 activity) {
		activity.cacheService = null;
	}

	/**
	 * Heads the shown track info dialog with the title when its info has none.
	 */
	static void showTrackTitle(Audio153064 activity, String title) {
		if ((activity.trackInfoView != null) && ((activity.trackInfoTitle == null) || (activity.trackInfoTitle.length() == 0))) {
			((TextView) activity.trackInfoView.findViewById(R.id.title_text)).setText(title);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityHooks runs before the default back handling.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Play hands the playlist to the service with its current index, or 0 without a playlist.
		// Previous and next go to the service only when it plays this playlist; otherwise they
		// move the current index in the local playlist and redraw the list.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent msgIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					msgIntent.putExtra("com.melroto.nabawya.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					msgIntent.putExtra("com.melroto.nabawya.extra.PLAYER_TYPE", 0);
					startService(msgIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent msgIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(msgIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent msgIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(msgIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent msgIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(msgIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent msgIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(msgIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceType.MANUAL);
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a click turns shuffle off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
				// each step.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// The item id is the list position stored by onCreateContextMenu, turned back into a
		// playlist index with positionOffset, and the group id picks the action.
		boolean handled = false;
		int index = menuItem.getItemId();
		if (index != -1) {
			index += positionOffset;
			switch (menuItem.getGroupId()) {
			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrack(index);
				break;

			case 15:
				playTrack(index);
				break;

			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// Share sends the item's now-playing text as plain text; if the item is missing, a
				// toast appears and no activity starts.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String status = getNowPlayingText(selectedItem);
							if (status.length() == 0) {
								status = getString(R.string.listening_to, ActivityHelper.getTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, status);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Info remembers the item and opens progress dialog 3; onPrepareDialog then starts the
			// fetch.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						this.pendingInfoItem = audioItem;
						this.showDialog(3);

					}
				}
				break;

			// Groups 16 to 18 act on the service only when it plays this playlist and the chosen
			// row is the current track.
			case 16:
				if ((audioService != null) && (playlist != null)) {
					boolean isPlaylistBound = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isPlaylistBound) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent msgIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(msgIntent);
					}
				}
				break;

			case 17:
				if ((audioService != null) && (playlist != null)) {
					boolean isPlaylistBound = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isPlaylistBound) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						Intent msgIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(msgIntent);
					}
				}
				break;

			// Restart: for the current track it seeks to 0 and resets the cached progress; for any
			// other track only the cached progress is reset, and only with a bound cache service.
			// The list is redrawn whenever something changed.
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean refreshNeeded = false;
					boolean isPlaylistBound = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isPlaylistBound) {
						audioService.refresh();
						audioService.setAutoAdvance(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getTrackKey(index), 0);
						}
						refreshNeeded = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getTrackKey(index), 0);
							refreshNeeded = true;
						}
					}
					if (refreshNeeded) {
						BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Groups 11 and 12 download a downloadable, non-live item; 11 passes true as the last
			// download argument and AUTOPLAY true in the fallback intent, 12 passes false in both.
			// Without a bound cache service the DOWNLOAD intent goes to AudioCacheService.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							if (!audioItem.getChannel().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.melroto.nabawya.AudioCache.action.DOWNLOAD", null,
											this.getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.melroto.nabawya.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.melroto.nabawya.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							if (!audioItem.getChannel().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.melroto.nabawya.AudioCache.action.DOWNLOAD", null,
											this.getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.melroto.nabawya.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.melroto.nabawya.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without one nothing happens.
			case 13:
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;

			// Deleting falls back to a DELETE intent when the cache service is not bound.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.melroto.nabawya.AudioCache.action.DELETE", null,
									this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.melroto.nabawya.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Unlisted groups return the superclass result directly, skipping handled = true.
				return super.onContextItemSelected(menuItem);
			}
			handled = true;
		} else {
			// An item id of -1 goes to the superclass.
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedState) {
		// Inflates the controls into their stub, wires the controls to onClick, applies theme and
		// background, restores saved state, then obtains the playlist: built directly when not
		// expandable, loaded through the manager when expandable, or left to a manager job already
		// running. Finally records the display rotation.
		super.onCreate(savedState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				// If inflation gives no view, the stub is hidden.
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						String color = "#bebebe";
						if (color.charAt(0) == '#') {
							// Doubling each digit turns "#abc" into "#aabbcc" and "#8abc" into
							// "#88aabbcc"; the 7-character value here falls to the default and
							// stays as it is.
							switch (color.length()) {
							case 4:
							case 5:
								// expand short "#rgb"/"#argb" forms to full length
								String fixedColor = "#";
								for (int index = 1; index < color.length(); ++index) {
									char digit = color.charAt(index);
									fixedColor += digit;
									fixedColor += digit;
								}
								color = fixedColor;
								break;
							default:
								break;
							}
						} else {
							color = "#bebebe";
						}
						// parseColor throws IllegalArgumentException on a malformed value; the
						// catch leaves the title's default color.
						trackTitle.setTextColor(Color.parseColor(color));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Buttons found here stay cached for updatePlayPauseButtons.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// The theme id is resolved once per instance.
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActivityHelper.applyTheme(ab, themeHelper.resolve(this, "classic"));
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageUtils.setImage(backgroundImage, this.getResources(), R.drawable.audio153064_background_image);
		}
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			// half-transparent dark gray
			view.setBackgroundColor(0x7F333333);
		}
		boolean gettingTrackInfo = false;
		// Restores the info dialog texts, the pending info item, the title and the menu flags
		// written by onSaveInstanceState; gettingTrackInfo records whether an info fetch was under
		// way.
		if (savedState != null) {
			showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedState.getString("LastBad7Html");
			pendingInfoItem = savedState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = (pendingInfoItem != null);
			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");
			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
			statusText = savedState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedState.getBoolean("PlaylistIsExpandable");
		}
		pendingRestore = false;
		// While the manager is not running, an expandable playlist is loaded from its saved file
		// and a plain one is built and shown at once. While it runs, its coming broadcast delivers
		// the playlist, so only the flags are set on a fresh start and the spinner shows during an
		// expansion.
		if (!Audio153064_PlaylistManager.isRunning(this)) {
			playlistIsExpandable = Playlist.isExpandable(this);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// A pending info fetch or an open info dialog forces a fresh load (age 0);
				// otherwise a saved playlist up to one day old is reused.
				long maxAge = (showingTrackInfo || gettingTrackInfo) ? 0L : DateUtils.DAY_IN_MILLIS;

				loadPlaylist(maxAge);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setPath("Audio153064/playlist_620470_631726_153064").setContext(this)
						.setUpdateMode(UpdateMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			if (savedState == null) {
				playlistIsExpandable = Playlist.isExpandable(this);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio153064_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		Startup.init(this);
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Items carry the list position as id and one group id per action, read back by
		// onContextItemSelected. Nothing is added for an index outside the playlist; the info item
		// needs a non-null item, and the ringtone item also needs telephony.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = adapterInfo.position + positionOffset;
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 3 is the indeterminate progress shown while info is fetched, 2 is the info dialog
		// whose view is kept in trackInfoView, and 0 is the about dialog; onPrepareDialog fills 2
		// and starts the fetch for 3.
		Dialog dialog;
		switch (id) {
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			break;
		}
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this)).create();
			break;
		case 0:
			dialog = AboutDialog.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share intent is computed only when the menu is created, so it reflects what was
		// playing then.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					provider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set, and a spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressAction();
			}

		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels an info fetch with interruption, drops the service and item references, and
		// removes the background image's drawables.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative indexes are skipped; any other starts playback.
		int index = position + positionOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Stop and share always count as handled, and repeat items only with a playlist. Shuffle
		// items stay unhandled, so ActivityHelper.handleMenuItem and then the superclass still see
		// them.
		boolean handled = false;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent msgIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(msgIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll is saved first so refreshList reopens the expanded list at the same
			// place.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share: {

			handled = true;
			Intent intent = createShareIntent();
			startActivity(intent);

			break;
		}
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			// Always shows no_current_track.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			break;
		}
		// ActivityHelper gets any item not handled here; when it returns true the item counts as
		// handled.
		if (!handled && !ActivityHelper.handleMenuItem(this, menuItem)) {
			handled = super.onOptionsItemSelected(menuItem);
		} else {
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();

		// Scroll position and player state are written on every pause.
		this.savePlaybackState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		// For dialog 2, each section (title, artist, album, year, stream stats, description) is
		// shown or hidden by whether its text is non-empty, and the title falls back to
		// track_has_no_title. For dialog 3, a fetch matching the item kind starts: StreamInfoTask
		// for live streams unless the URI is the last bad one, MetadataExtractionTask on the asset
		// file for assets, PodcastInfoTask otherwise.
		super.onPrepareDialog(dialogId, dialog);
		if (dialogId == 2) {
			// Filled only while showingTrackInfo; otherwise the view keeps its earlier text.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting defers the scroll restore until the view has been laid out.
							scrollView.post(new ScrollRestorer(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (dialogId == 3) {
			// Without a pending item, MissingItemRunnable is posted instead of a fetch.
			if (pendingInfoItem != null) {
				AudioItem audioItem = pendingInfoItem;
				if (audioItem.getChannel().isLiveStream()) {
					// A URI equal to lastBadHtml, or null, skips the fetch and posts the empty
					// info placeholder.
					if (differsFromLastBad(audioItem.getUri())) {
						pendingInfoItem = audioItem;
						StreamInfoCallback callback = new StreamInfoCallback(this, pendingInfoItem);
						StreamInfoTask fetcher = new StreamInfoTask(callback);
						infoTask = fetcher;
						fetcher.execute(audioItem.getUri());
					} else {
						postTrackInfo(pendingInfoItem, PlaybackCallback.empty());
					}
				} else {
					pendingInfoItem = audioItem;
					TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataExtractionTask extractionTask = new MetadataExtractionTask(callback);
						infoTask = extractionTask;
						try {
							String fromUri = audioItem.getUri();
							// Asset paths are relative to the playlist folder when it has one. A dialog
							// restored while the playlist loads has none yet, so the error path shows the item.
							String folder = (playlist == null) ? null : playlist.getFolder();
							String path = ((folder == null) || "".equals(folder)) ? fromUri : folder + "/" + fromUri;
							AssetFileDescriptor afd = this.getAssets().openFd(path);
							extractionTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// A failure to open the asset clears the bookkeeping and posts
							// TrackInfoErrorRunnable for the item.
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable(this, audioItem));
							}
						}
					} else {
						PodcastInfoTask podcastInfoTask = new PodcastInfoTask(callback);
						infoTask = podcastInfoTask;
						podcastInfoTask.execute(audioItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new MissingItemRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Checks the submenu item matching each stored mode; an unlisted repeat mode checks OFF.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubmenu = shuffleMenu.getSubMenu();
			if (shuffleSubmenu != null) {
				PlaylistMode playlistMode = getPlaylistMode();
				MenuItem shuffleItem = shuffleSubmenu
						.findItem((playlistMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubmenu = repeatMenu.getSubMenu();
			if (repeatSubmenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId;
				switch (repeatMode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatItem = repeatSubmenu.findItem(itemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists: EXPANDED status expands again, SAVED reloads with a one-day
		// maximum age, and any other status changes nothing.
		if (playlistIsExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio153064_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		// The list state is applied later in onResume.
		listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the list state and every info field, the info scroll offset only while the dialog
		// is open; pendingInfoItem is stored only when set, so its absence means no fetch.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds to AudioService once per start cycle with the START action and player type 0,
		// registers each of the three receivers unless already registered, and refreshes the seek
		// bar.
		super.onStart();
		ActivityHooks.onStart(this);

		getSupportActionBar();
		streamType = PodcastPreferences.getStreamType(this);
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.melroto.nabawya.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.melroto.nabawya.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melroto.nabawya.broadcast.STATE_CHANGED");
			filter.addAction("com.melroto.nabawya.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.melroto.nabawya.broadcast.POSITION_CHANGED");
			filter.addAction("com.melroto.nabawya.broadcast.TRACK_CHANGED");
			filter.addAction("com.melroto.nabawya.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melroto.nabawya.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.melroto.nabawya.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melroto.nabawya.Audio153064.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.melroto.nabawya.Audio153064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.melroto.nabawya.Audio153064.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.melroto.nabawya.Audio153064.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.melroto.nabawya.Audio153064.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		// Saves an expandable playlist unless a save is already running, cancels metadata work,
		// unbinds, unregisters the three receivers and drops cached views.
		super.onStop();
		if (playlistIsExpandable && !Audio153064_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// A completed or still pending connection is unbound. Clearing bindRequested lets onStart bind again.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropped views are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Both are created by the instance initializer below, before onCreate, so startBlinking,
	 * stopBlinking and updateSeekBar can use them from the start.
	 */
	BlinkTimer blinkTimer;
	/**
	 * Posted one second ahead by updateSeekBar while the service plays.
	 */
	Runnable progressRunnable;
	{
		blinkTimer = new BlinkTimer(new VisibilityToggleRunnable(this));
		progressRunnable = new ProgressUpdateRunnable(this);
	}
}
