package com.melroto.nabawya;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one source (an owner activity and its asset folder) with the current track, a
 * shuffle order, the repeat and playlist modes and the player's state. Indexes are list positions;
 * next and previous walk the shuffle order in SHUFFLE mode. The playlist manager saves it as JSON.
 */
public class Playlist {
	private final String owner;
	private final String folder;
	private final UpdateMode updateMode;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private PlaybackState playbackState = PlaybackState.Idle;
	private List<AudioItem> items = new ArrayList<AudioItem>();
	/** List positions in shuffled play order; replaced whole, so a save on another thread reads one order. */
	private int[] order = new int[0];
	/**
	 * -1 means no track is current; setCurrentIndex keeps it either -1 or a valid index.
	 */
	private int currentIndex = -1;

	Playlist(String owner, String folder, UpdateMode updateMode, PlaylistMode playlistMode, RepeatMode repeatMode) {
		this.owner = owner;
		this.folder = folder;
		this.updateMode = updateMode;
		this.playlistMode = playlistMode;
		this.repeatMode = repeatMode;
	}

	/**
	 * Replaces the tracks. No track is current afterwards, and the shuffle order is new.
	 */
	void setItems(List<AudioItem> newItems) {
		// The list is copied, so later changes to the caller's list do not reach the playlist.
		items = new ArrayList<AudioItem>(newItems);
		// Cleared before the shuffle, so no stale track is pinned to the front of the new order.
		currentIndex = -1;
		shuffle();
	}

	/**
	 * Waits for a playlist the manager is filling on its thread (it holds this class's lock), so
	 * the caller sees the finished tracks.
	 */
	static synchronized void sync() {
	}

	/**
	 * A playlist is expandable when it can be saved to and loaded from a file in the app's files
	 * directory.
	 */
	static boolean isExpandable(Context context) {
		return context.getFilesDir() != null;
	}

	/** Same source: same owner and same folder. */
	public boolean isSamePlaylist(Playlist other) {
		// TextUtils.equals treats two nulls as equal, so two playlists with no folder and the same
		// owner match.
		return (other != null) && TextUtils.equals(owner, other.owner) && TextUtils.equals(folder, other.folder);
	}

	/** Same source and the same tracks at the same positions. */
	public boolean matches(Playlist other) {
		// The sizes are compared first, so the loop below never indexes past the other list.
		if (!isSamePlaylist(other) || (other.items.size() != items.size())) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.matches(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** The same instance, or the same source and tracks in the same shuffle order. */
	public boolean isSameAs(Playlist other) {
		return (other == this) || (matches(other) && hasSameOrder(other));
	}

	public boolean hasSameOrder(Playlist other) {
		// Orders are compared even outside SHUFFLE mode, where they are not used for stepping.
		return (other != null) && Arrays.equals(order, other.order);
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public String getFolder() {
		return folder;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/**
	 * Makes a new play order of the same tracks. The current track, if any, comes first, so the
	 * rest of the shuffled tracks follow it.
	 */
	public void shuffle() {
		// Example: with tracks 0..3 and current 2, positions 0, 1, 3 are shuffled (say 3, 0, 1),
		// then 2 goes in front, giving order 2, 3, 0, 1.
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			if (i != currentIndex) {
				positions.add(Integer.valueOf(i));
			}
		}
		Collections.shuffle(positions);
		// With no current track, every position is shuffled and none is put first.
		if (isValidIndex(currentIndex)) {
			positions.add(0, Integer.valueOf(currentIndex));
		}
		int[] newOrder = new int[positions.size()];
		for (int i = 0; i < newOrder.length; i++) {
			newOrder[i] = positions.get(i).intValue();
		}
		// The array is assigned in one step, never changed in place.
		order = newOrder;
	}

	/** An invalid index leaves no track current. */
	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public boolean isCurrentIndex(int index) {
		// A -1 argument never matches, even when no track is current.
		return (currentIndex != -1) && (index == currentIndex);
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.matches(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (TextUtils.equals(items.get(i).getUri(), uri)) {
				return i;
			}
		}
		return -1;
	}

	public void setPlaybackState(PlaybackState playbackState) {
		this.playbackState = playbackState;
	}

	public PlaybackState getPlayerState() {
		return playbackState;
	}

	/**
	 * Steps back in play order, from the first track to the last. With no current track the first
	 * one becomes current. Returns the new current index, -1 for an empty playlist.
	 */
	public int previous() {
		if (items.isEmpty()) {
			return -1;
		}
		// Example: in SHUFFLE with order 2, 3, 0, 1 and current 2, position 0 - 1 wraps to 3, so
		// track 1 becomes current.
		int position = isValidIndex(currentIndex) ? playPosition(currentIndex) - 1 : 0;
		if (position < 0) {
			position = items.size() - 1;
		}
		currentIndex = atPlayPosition(position);
		return currentIndex;
	}

	/**
	 * Steps forward in play order. A track that ended by itself (AUTOMATIC) is repeated under
	 * ONE_TRACK; after the last track playback stops (-1, the current track stays) unless the
	 * repeat mode is ALL_TRACKS or the user asked (MANUAL), which go back to the first track.
	 * Returns the new current index.
	 */
	public int next(AdvanceType advanceType) {
		if (items.isEmpty()) {
			return -1;
		}
		if (!isValidIndex(currentIndex)) {
			// With no current track, next starts at play position 0 whatever the repeat or advance
			// type.
			currentIndex = atPlayPosition(0);
			return currentIndex;
		}
		if ((repeatMode == RepeatMode.ONE_TRACK) && (advanceType == AdvanceType.AUTOMATIC)) {
			// ONE_TRACK repeats only automatic advances; a manual next still moves on.
			return currentIndex;
		}
		int position = playPosition(currentIndex) + 1;
		if (position >= items.size()) {
			// Example: 4 tracks, not shuffled, current 3: AUTOMATIC returns -1 unless the mode is
			// ALL_TRACKS, and MANUAL makes track 0 current.
			if ((repeatMode != RepeatMode.ALL_TRACKS) && (advanceType == AdvanceType.AUTOMATIC)) {
				return -1;
			}
			position = 0;
		}
		currentIndex = atPlayPosition(position);
		return currentIndex;
	}

	/**
	 * The cache's key for a track: an asset's path under its folder, else its URI. Null for an
	 * invalid index.
	 */
	public String getTrackKey(int index) {
		AudioItem item = getItem(index);
		if (item == null) {
			return null;
		}
		boolean inFolder = item.isAsset() && (folder != null) && (folder.length() > 0);
		// Example: folder "a" and an asset with URI "b.mp3" give "a/b.mp3". A non-asset, or an
		// empty or null folder, gives the URI alone.
		return inFolder ? folder + "/" + item.getUri() : item.getUri();
	}

	private boolean isShuffled() {
		return playlistMode == PlaylistMode.SHUFFLE;
	}

	private int playPosition(int index) {
		if (isShuffled()) {
			// Outside SHUFFLE, the play position is the list index itself.
			for (int i = 0; i < order.length; i++) {
				if (order[i] == index) {
					return i;
				}
			}
		}
		return index;
	}

	private int atPlayPosition(int position) {
		// Needs order to hold every list position, as setItems and shuffle make it; a position
		// past its end throws.
		return isShuffled() ? order[position] : position;
	}

	/**
	 * JSONObject.put with a null value removes the key, so null string fields are left out of the
	 * output.
	 */
	String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("owner", owner);
		json.put("folder", folder);
		json.put("updateMode", updateMode.name());
		json.put("playlistMode", playlistMode.name());
		json.put("repeatMode", repeatMode.name());
		json.put("playbackState", playbackState.name());
		json.put("currentIndex", currentIndex);
		JSONArray orderJson = new JSONArray();
		for (int position : order) {
			orderJson.put(position);
		}
		json.put("order", orderJson);
		JSONArray itemsJson = new JSONArray();
		for (AudioItem item : items) {
			JSONObject itemJson = new JSONObject();
			itemJson.put("title", item.getTitle());
			itemJson.put("artist", item.getArtist());
			itemJson.put("album", item.getAlbum());
			itemJson.put("year", item.getYear());
			itemJson.put("description", item.getDescription());
			itemJson.put("uri", item.getUri());
			itemJson.put("uriShown", item.isUriShown());
			itemJson.put("asset", item.isAsset());
			itemJson.put("downloadable", item.isDownloadable());
			// The channel is saved by name and must not be null.
			itemJson.put("channel", item.getChannel().name());
			itemsJson.put(itemJson);
		}
		json.put("items", itemsJson);
		return json.toString();
	}

	/** Reads what toJson wrote; a null string field was left out there and comes back null. */
	static Playlist fromJson(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		Playlist playlist = new Playlist(json.optString("owner", null), json.optString("folder", null),
				UpdateMode.valueOf(json.getString("updateMode")), PlaylistMode.valueOf(json.getString("playlistMode")),
				RepeatMode.valueOf(json.getString("repeatMode")));
		playlist.playbackState = PlaybackState.valueOf(json.getString("playbackState"));
		JSONArray itemsJson = json.getJSONArray("items");
		for (int i = 0; i < itemsJson.length(); i++) {
			JSONObject o = itemsJson.getJSONObject(i);
			playlist.items.add(new AudioItem(o.optString("title", null), o.optString("artist", null),
					o.optString("album", null), o.optString("year", null), o.optString("description", null),
					o.optString("uri", null), o.getBoolean("uriShown"), o.getBoolean("asset"), o.getBoolean("downloadable"),
					AudioChannel.valueOf(o.getString("channel"))));
		}
		JSONArray orderJson = json.getJSONArray("order");
		// The saved order and current index are restored as written, with no new shuffle, so play
		// resumes in the same order.
		playlist.order = new int[orderJson.length()];
		for (int i = 0; i < playlist.order.length; i++) {
			playlist.order[i] = orderJson.getInt(i);
		}
		playlist.currentIndex = json.getInt("currentIndex");
		return playlist;
	}
}
