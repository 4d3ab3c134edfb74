/*
 * Reads tags from an asset file descriptor on a background thread using MediaMetadataRetriever.
 * The resulting MetadataResult goes to the listener on the UI thread, unless the task was
 * cancelled first. Cancelling drops the listener, so no result is delivered afterwards.
 */
package com.melroto.nabawya;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataExtractionTask extends AsyncTask<AssetFileDescriptor, Void, MetadataResult> implements TaskCallback {
    private MetadataListener listener;

    public MetadataExtractionTask(MetadataListener metadataListener) {
        this.listener = metadataListener;
    }

    /**
     * Only the first descriptor is read. A null first descriptor, or an IllegalArgumentException
     * or other RuntimeException while reading, yields MetadataResult.empty(). The retriever is
     * released in the finally block, even after a successful return.
     */
    private static MetadataResult extractMetadata(final AssetFileDescriptor... fileDescriptors) {
        try {
            // An empty array throws ArrayIndexOutOfBoundsException here, and the outer catch
            // rethrows it unchanged.
            if (fileDescriptors[0] != null) {
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    AssetFileDescriptor afd = fileDescriptors[0];
                    retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                    // The artist falls back to the album-artist tag when the artist tag is null.
                    // Each tag is passed on as the String the retriever returns, which may be
                    // null.
                    return new MetadataResultBuilder()
                            .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                            .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                            .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                            .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                            .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                            .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    retriever.release();
                }
            }

            return MetadataResult.empty();
        } catch (Throwable th) {
            // The outer throw is never reached, because sneakyThrow always throws; it only lets
            // the method end without a return value.
            throw sneakyThrow(th);
        }
    }

    @Override
    protected final MetadataResult doInBackground(AssetFileDescriptor... fileDescriptors) {
        return extractMetadata(fileDescriptors);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener means onPostExecute has no one to notify and the task no longer
        // holds the listener.
        listener = null;
    }

    @Override
    protected final void onPostExecute(MetadataResult metadataResult) {
        // Checks both the cancelled state and the listener, so a cancel racing with completion
        // delivers nothing.
        if ((!isCancelled()) && (listener != null))
            listener.onMetadataExtracted(metadataResult);
    }

    // rethrows any throwable unchanged, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
