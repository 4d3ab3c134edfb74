/*
 * An AsyncTask whose doInBackground runs on a worker thread with the URI as its only argument and
 * turns the retriever's tags into a MetadataResult. onPostExecute then passes that result to the
 * listener given at construction. A read failure becomes an empty result, so the listener gets a
 * non-null result whenever it is called.
 */
package com.melroto.nabawya;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file on a background thread and hands them (empty when the file
 * could not be read) to the listener on the UI thread, unless cancelled.
 */
final class PodcastInfoTask extends AsyncTask<String, Void, MetadataResult> implements InfoTask {
    private final MetadataListener listener;

    PodcastInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected MetadataResult doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The header-map overload takes a URL with HTTP request headers, here none; only
            // uris[0] is read.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // When the file has no artist tag, its album artist is used instead.
            return new MetadataResultBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (RuntimeException e) {
            // An unreadable or unreachable source makes setDataSource throw a RuntimeException,
            // which lands here.
            return MetadataResult.empty();
        } finally {
            try {
                // Runs on success and on failure, so the native retriever is freed either way;
                // release is declared to throw IOException.
                retriever.release();
            } catch (IOException e) {
                // nothing more to free
            }
        }
    }

    @Override
    protected void onPostExecute(MetadataResult result) {
        // A task cancelled from the progress dialog must not open the info dialog.
        if (!isCancelled()) {
            listener.onMetadataExtracted(result);
        }
    }
}
