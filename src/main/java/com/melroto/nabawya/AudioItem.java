/*
 * Holds one track's display text, its source and its flags. Every field is final and set once by
 * the constructor. matches compares only uri and title, so items that differ in other fields still
 * count as one track. AudioService relies on this to decide whether a paused track can simply
 * resume.
 */
package com.melroto.nabawya;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. An asset item's uri is its file name relative to the playlist folder;
 * other items carry a full URI. Parcelable, so it travels in intents and saved state.
 */
public final class AudioItem implements Parcelable {
	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String description;
	private final String uri;
	private final boolean uriShown;
	private final boolean asset;
	private final boolean downloadable;
	/**
	 * writeToParcel calls channel.name(), so an item with a null channel cannot be parcelled.
	 */
	private final AudioChannel channel;

	public AudioItem(String title, String artist, String album, String year, String description, String uri,
			boolean uriShown, boolean asset, boolean downloadable, AudioChannel channel) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.description = description;
		this.uri = uri;
		this.uriShown = uriShown;
		this.asset = asset;
		this.downloadable = downloadable;
		this.channel = channel;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getDescription() {
		return description;
	}

	public String getUri() {
		return uri;
	}

	public boolean isUriShown() {
		return uriShown;
	}

	public boolean isAsset() {
		return asset;
	}

	public boolean isDownloadable() {
		return downloadable;
	}

	public AudioChannel getChannel() {
		return channel;
	}

	/**
	 * Two items are the same track when both exist and have the same uri and title.
	 */
	public static boolean matches(AudioItem a, AudioItem b) {
		// TextUtils.equals treats two nulls as equal, so two items that both have a null uri and a
		// null title match.
		return (a != null) && (b != null) && TextUtils.equals(a.uri, b.uri) && TextUtils.equals(a.title, b.title);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the order CREATOR reads: six strings, three ints standing for
	 * booleans, then the channel's name.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(description);
		out.writeString(uri);
		out.writeInt(uriShown ? 1 : 0);
		out.writeInt(asset ? 1 : 0);
		out.writeInt(downloadable ? 1 : 0);
		out.writeString(channel.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so each read lands in the constructor
			// parameter written at the same position.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readInt() != 0, in.readInt() != 0, in.readInt() != 0,
					AudioChannel.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
