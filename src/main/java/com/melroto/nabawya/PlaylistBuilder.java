package com.melroto.nabawya;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the playlist of a bundled asset folder. The tracks come from four string arrays named
 * after the owner's simple class name (Owner_track_files, _titles, _descriptions, _types). With
 * setContext, build() reads them from that context at once; without it, build() gives the playlist
 * with no tracks, and the playlist manager's EXPAND fills it from the same arrays (fill).
 */
public class PlaylistBuilder {
	private final Context context;
	private Context trackContext;
	private String path;
	private String owner;
	private UpdateMode updateMode = UpdateMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;

	public PlaylistBuilder(Context context) {
		this.context = context;
	}

	/** The asset folder of the tracks, e.g. "Audio153064/playlist_620470_631726_153064". */
	public PlaylistBuilder setPath(String path) {
		this.path = path;
		return this;
	}

	/** The context whose resources hold the track arrays; build() then reads the tracks itself. */
	public PlaylistBuilder setContext(Context context) {
		this.trackContext = context;
		return this;
	}

	public PlaylistBuilder setUpdateMode(UpdateMode updateMode) {
		this.updateMode = updateMode;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** The owner activity's class name; it names the track arrays and identifies the playlist. */
	public PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * Returns the playlist, or null when the track arrays cannot be read.
	 */
	public Playlist build() {
		Playlist playlist = new Playlist(owner, path, updateMode, playlistMode, repeatMode);
		if (trackContext != null) {
			// Only the simple class name is used: an owner of "a.b.Foo" reads "Foo_track_files"
			// and so on. An owner must be set whenever a track context is given.
			String prefix = owner.substring(owner.lastIndexOf('.') + 1);
			Resources res = trackContext.getResources();
			// Identifiers are looked up under this builder's package name, but the arrays are read
			// from the track context's resources.
			String packageName = context.getPackageName();
			if (!fill(playlist, res, res.getIdentifier(prefix + "_track_files", "array", packageName),
					res.getIdentifier(prefix + "_track_titles", "array", packageName),
					res.getIdentifier(prefix + "_track_descriptions", "array", packageName),
					res.getIdentifier(prefix + "_track_types", "array", packageName))) {
				// getIdentifier gives 0 for an unknown name, and reading id 0 throws
				// NotFoundException, so a missing array ends up here.
				return null;
			}
		}
		return playlist;
	}

	/**
	 * Puts the tracks of the four arrays into the playlist: bundled files are assets of its folder,
	 * the types are AudioChannel names. Returns false when an array is missing.
	 */
	static boolean fill(Playlist playlist, Resources res, int filesId, int titlesId, int descriptionsId, int typesId) {
		String[] files;
		String[] titles;
		String[] descriptions;
		String[] types;
		try {
			files = res.getStringArray(filesId);
			titles = res.getStringArray(titlesId);
			descriptions = res.getStringArray(descriptionsId);
			types = res.getStringArray(typesId);
		} catch (Resources.NotFoundException e) {
			return false;
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		// The titles, descriptions and types arrays must hold at least as many entries as files.
		// Extra entries are ignored.
		for (int i = 0; i < files.length; i++) {
			// A type that is not an AudioChannel constant name makes valueOf throw, and that is
			// not caught here.
			AudioChannel channel = AudioChannel.valueOf(types[i]);
			items.add(new AudioItem(titles[i], null, null, null, descriptions[i], files[i], false, !channel.isLiveStream(),
					false, channel));
		}
		playlist.setItems(items);
		return true;
	}
}
