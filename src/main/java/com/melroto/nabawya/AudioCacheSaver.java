/*
 * Copies the given map into a fresh Parcel, writes the Parcel's marshalled bytes over the private
 * file, and reports the outcome. AudioCacheLoader reverses this with unmarshall.
 */
package com.melroto.nabawya;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Started service that writes the AUDIO_CACHE map it is given, as a marshalled Parcel, to the
 * private file FILENAME, then broadcasts SAVED or ERROR with the file name.
 */
public class AudioCacheSaver extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fileName = intent.getStringExtra("com.melroto.nabawya.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.melroto.nabawya.extra.AUDIO_CACHE");
        String result = "SAVED";
        Parcel parcel = Parcel.obtain();
        try {
            cache.writeToParcel(parcel, 0);
            FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            result = "ERROR";
        } finally {
            // The Parcel is recycled whether or not the write succeeded.
            parcel.recycle();
        }
        Intent broadcast = new Intent("com.melroto.nabawya.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to receivers in this app.
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("com.melroto.nabawya.extra.FILENAME", fileName);
        sendBroadcast(broadcast);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
