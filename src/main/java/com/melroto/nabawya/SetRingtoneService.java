/*
 * onStartCommand runs setRingtone on a new thread for each start and then calls stopSelf with that
 * start's id. setRingtone reads the item and sound type from the intent's extras and picks the
 * shared folder for that type. It opens the source, inserts a media store row, copies the bytes
 * into it and makes it the default. An IOException or SecurityException anywhere in that path
 * swaps the success intent for an error intent, so each start ends in exactly one broadcast.
 */
package com.melroto.nabawya;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a playlist track the default ringtone, notification sound or alarm sound, on a background
 * thread: copies it into the shared folder for that kind of sound, registers the copy with the
 * media store, sets it as the default and broadcasts RINGTONE_SET, or ERROR with ERROR_MESSAGE.
 */
public class SetRingtoneService extends Service {
    /**
     * Prefix of every action name and extra key this service reads or sends.
     */
    private static final String PREFIX = "com.melroto.nabawya.SetRingtoneService.";

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only: binding yields no binder.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setRingtone(intent);
                // stopSelf(startId) stops the service only if no later start has come in, so a job
                // still running for a newer start is not cut short.
                stopSelf(startId);
            }
        }).start();
        // After the process is killed the service is not restarted, and the pending request is
        // dropped.
        return START_NOT_STICKY;
    }

    private void setRingtone(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        // Any type other than notification or alarm keeps the Ringtones folder.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String folder = Environment.DIRECTORY_RINGTONES;
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            folder = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            folder = Environment.DIRECTORY_ALARMS;
        }
        Intent result = new Intent(PREFIX + "RINGTONE_SET");
        // The last path segment names the copy and gives its extension, e.g. "sounds/tone.mp3"
        // gives "tone.mp3".
        String name = Uri.parse(item.getUri()).getLastPathSegment();
        // Asset items are opened under the AUDIO_FOLDER extra; other items are read from their
        // URI's file path. The stream is closed on every path out.
        try (InputStream in = item.isAsset()
                ? getAssets().open(intent.getStringExtra(PREFIX + "AUDIO_FOLDER") + "/" + item.getUri())
                : new FileInputStream(Uri.parse(item.getUri()).getPath())) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // The MIME type is looked up from the file extension; an unknown extension gives null.
            values.put(MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // From Android 10 on, shared storage is written through the media store; before, by path.
            boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            if (scoped) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
            } else {
                // Before scoped storage the file is written by path, so the folder must exist
                // first.
                File dir = Environment.getExternalStoragePublicDirectory(folder);
                dir.mkdirs();
                values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
            }
            // The row is inserted before any bytes are written; on Android 10 and later its URI is
            // where the bytes go.
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                // A refused insert takes the same error broadcast as a failed copy.
                throw new IOException("The media store did not accept " + name);
            }
            try (OutputStream out = scoped ? resolver.openOutputStream(uri)
                    : new FileOutputStream(values.getAsString(MediaStore.MediaColumns.DATA))) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Runs only after the copy's output stream has been closed by the inner try.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | SecurityException e) {
            // SecurityException covers, for one, an app that may not write system settings; the
            // message travels in the error broadcast.
            result = new Intent(PREFIX + "ERROR").putExtra(PREFIX + "ERROR_MESSAGE", e.getMessage());
        }
        // Both the success and error intents get the default category, so receivers filtering on
        // it match either.
        sendBroadcast(result.addCategory(Intent.CATEGORY_DEFAULT));
    }
}
