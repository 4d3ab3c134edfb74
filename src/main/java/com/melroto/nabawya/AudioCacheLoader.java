package com.melroto.nabawya;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Started service that reads the cache map AudioCacheSaver wrote to the private file FILENAME and
 * broadcasts LOADED with it, or ERROR when the file cannot be read. A file that does not exist yet
 * loads as an empty map, so the service has a file to save to.
 */
public class AudioCacheLoader extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fileName = intent.getStringExtra("com.melroto.nabawya.extra.FILENAME");
        // FILENAME must be present: new File throws on a null name, before the try below.
        File file = new File(getFilesDir(), fileName);
        Intent broadcast = new Intent("com.melroto.nabawya.AudioCacheLoader.broadcast.LOADED");
        Parcel parcel = Parcel.obtain();
        try {
            AudioCacheMap cache = new AudioCacheMap();
            if (file.exists()) {
                // The file is read whole; readFully throws if it ends early, which turns the
                // broadcast into ERROR.
                byte[] data = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(data);
                } finally {
                    in.close();
                }
                // unmarshall leaves the position at the end, so it must be rewound to 0 before
                // reading the map.
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                // Reads fields in the order AudioCacheSaver wrote them through writeToParcel.
                cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
            }
            broadcast.putExtra("com.melroto.nabawya.extra.AUDIO_CACHE", cache);
        } catch (Exception e) {
            broadcast.setAction("com.melroto.nabawya.AudioCacheLoader.broadcast.ERROR");
        } finally {
            // The Parcel goes back to the pool on every path.
            parcel.recycle();
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Delivered only to this app's own receivers.
        broadcast.setPackage(getPackageName());
        // The file name is echoed so a receiver can tell which load this answers.
        broadcast.putExtra("com.melroto.nabawya.extra.FILENAME", fileName);
        sendBroadcast(broadcast);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
