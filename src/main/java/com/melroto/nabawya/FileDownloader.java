/*
 * Keeps a map from URI to cancel flag, guarded by its own lock and shared by onStartCommand on the
 * main thread and one worker thread per transfer. Each new start adds an entry and starts a
 * thread, while a cancel only sets the flag, which the worker's copy loop reads between chunks.
 * The worker removes its entry when it is done and stops the service once the map is empty. Only
 * then does it broadcast the result, so a receiver may start the same URI again at once.
 */
package com.melroto.nabawya;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Started service that copies the HTTP resource FROM_URI to the file TO_PATH on a background
 * thread, one transfer per URI. The body goes to TO_PATH plus TEMP_SUFFIX and is renamed when
 * complete. It broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. The CANCEL action
 * stops the transfer of its FROM_URI. An existing TO_PATH is kept unless OVERWRITE is set.
 */
public class FileDownloader extends Service {
    static final String TEMP_SUFFIX = ".part";

    private static final String PREFIX = "com.melroto.nabawya.FileDownloader.";
    private static final String FROM_URI = "com.melroto.nabawya.extra.FROM_URI";
    private static final String TO_PATH = "com.melroto.nabawya.extra.TO_PATH";
    private static final String AUTOPLAY = "com.melroto.nabawya.extra.AUTOPLAY";

    /** The running transfers, each URI with its cancel flag. */
    private final Map<String, AtomicBoolean> transfers = new HashMap<String, AtomicBoolean>();
    /**
     * The start id of the latest command, written under the map's lock; stopSelf with it stops the
     * service only if no newer start has arrived since.
     */
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        String uri = intent.getStringExtra(FROM_URI);
        synchronized (transfers) {
            lastStartId = startId;
            // A cancel for a URI that is not being fetched does nothing unless the map is empty;
            // then the start made just for this cancel is ended at once.
            if ((PREFIX + "action.CANCEL").equals(intent.getAction())) {
                AtomicBoolean cancelled = transfers.get(uri);
                if (cancelled != null) {
                    cancelled.set(true);
                } else if (transfers.isEmpty()) {
                    stopSelf(startId);
                }
            } else if (!transfers.containsKey(uri)) {
                final AtomicBoolean cancelled = new AtomicBoolean();
                transfers.put(uri, cancelled);
                new Thread(() -> transfer(intent, cancelled)).start();
            }
        }
        // A killed service is not restarted, so unfinished transfers are not resumed.
        return START_NOT_STICKY;
    }

    private void transfer(Intent intent, AtomicBoolean cancelled) {
        String uri = intent.getStringExtra(FROM_URI);
        String toPath = intent.getStringExtra(TO_PATH);
        String accept = intent.getStringExtra("com.melroto.nabawya.extra.ACCEPT_HEADER");
        ArrayList<String> refused = intent.getStringArrayListExtra("com.melroto.nabawya.extra.UNACCEPTABLE_MIME_TYPES");
        broadcast(new Intent(PREFIX + "broadcast.DOWNLOADING").putExtra(FROM_URI, uri).putExtra(TO_PATH, toPath));
        File target = new File(toPath);
        File temp = new File(toPath + TEMP_SUFFIX);
        Intent result;
        try {
            // With OVERWRITE unset, an existing target is left as it is and is still reported as
            // DOWNLOADED below.
            if (intent.getBooleanExtra("com.melroto.nabawya.extra.OVERWRITE", false) || !target.exists()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                try {
                    // The header has to be set before getContentType, because that call makes the
                    // connection.
                    if (accept != null) {
                        connection.setRequestProperty("Accept", accept);
                    }
                    String type = connection.getContentType();
                    // Keeps only the bare type, so "Audio/MPEG; charset=x" gives "audio/mpeg" and
                    // a missing header gives "".
                    String mimeType = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
                    if (refused != null && refused.contains(mimeType)) {
                        throw new IOException("Unacceptable content type " + mimeType + " for " + uri);
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        // The flag is checked before each read of up to 8192 bytes, so a cancel
                        // stops the copy at the next chunk.
                        while (!cancelled.get() && (count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
                // After a cancel the rename is skipped, so the target file is not touched.
                if (!cancelled.get() && !temp.renameTo(target)) {
                    throw new IOException("Cannot write " + toPath);
                }
            }
            result = cancelled.get() ? new Intent(PREFIX + "broadcast.CANCELLED")
                    : new Intent(PREFIX + "broadcast.DOWNLOADED").putExtra(TO_PATH, toPath)
                            .putExtra(AUTOPLAY, intent.getBooleanExtra(AUTOPLAY, false));
        } catch (IOException e) {
            result = new Intent(PREFIX + "broadcast.ERROR").putExtra("com.melroto.nabawya.extra.ERROR_MESSAGE", e.toString());
        }
        // Removes the partial file after a cancel or an error; after a rename there is nothing
        // left here to delete.
        temp.delete();
        synchronized (transfers) {
            transfers.remove(uri);
            if (transfers.isEmpty()) {
                stopSelf(lastStartId);
            }
        }
        broadcast(result.putExtra(FROM_URI, uri));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
