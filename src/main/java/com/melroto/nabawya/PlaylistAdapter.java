/*
 * Adapts a Playlist to a ListView. getCount and getItem read through to the playlist in the field,
 * and a null playlist counts as empty. getView reuses or inflates a row, then fills it from the
 * item and from the playlist's current index and player state. setPlaylist swaps the source and
 * makes the list redraw.
 */
package com.melroto.nabawya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List rows for a playlist: each shows the track title (its URI when untitled) and a mark on the
 * current track, a different one while that track is playing.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Not final, because setPlaylist replaces it; it may be null, and then the list has no rows.
	 */
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Without this the ListView keeps its old count and rows until some other event redraws
		// it.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row, not the track.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list offers one; inflating with attachToRoot false
		// leaves it to the ListView to add the row.
		View row = (convertView != null) ? convertView : inflater.inflate(R.layout.playlist_row, parent, false);
		// getItem is null only when playlist is null, and then getCount is 0, so no row is asked
		// for.
		AudioItem item = getItem(position);
		String title = item.getTitle();
		((TextView) row.findViewById(R.id.playlist_row_title))
				.setText(((title != null) && (title.length() > 0)) ? title : item.getUri());
		int mark = R.string.playlist_row_not_current;
		// Only the current row gets a playing or current mark: with index 2 current and state
		// Playing, row 2 shows playlist_row_playing and every other row shows
		// playlist_row_not_current.
		if (playlist.isCurrentIndex(position)) {
			mark = (playlist.getPlayerState() == PlaybackState.Playing) ? R.string.playlist_row_playing
					: R.string.playlist_row_current;
		}
		((TextView) row.findViewById(R.id.playlist_row_mark)).setText(mark);
		return row;
	}
}
