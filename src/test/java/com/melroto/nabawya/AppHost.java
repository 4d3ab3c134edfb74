package com.melroto.nabawya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The host's part of running the app under Robolectric (test helper, not app code): launches the
 * manifest's launcher activity, creates the real services that the app starts or binds, hands each
 * started intent to its service and each bind its real binder, idles the main looper so broadcasts
 * arrive, and tells Robolectric's MediaPlayer each bundled WAV's real length, as a device's decoder
 * would.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    final Map<Class<?>, Service> services = new HashMap<>();
    ActivityController<? extends Audio153064> controller;
    /**
     * Grows across all starts, so each onStartCommand gets a new start id, as on a device.
     */
    private int startId;

    AppHost() {
        // Set before any service exists, so every descriptor the app gives MediaPlayer gets a name
        // based on its bytes.
        DataSource.setFileDescriptorTransform(AppHost::wavSource);
        // The app binds AudioService alone.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service(AudioService.class).onBind(new Intent(app, AudioService.class)));
    }

    /** The one instance of a service class, created as Android would on its first start or bind. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            // Created once and cached, so later starts, binds and test calls all reach this same
            // instance.
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    /** Launches the activity that the manifest's MAIN/LAUNCHER intent resolves to, through onResume. */
    @SuppressWarnings("unchecked")
    Audio153064 launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match only.
        String name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        Class<? extends Audio153064> type = (Class<? extends Audio153064>) Class.forName(name);
        // setup drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(type, launcher.setClassName(app, name)).setup();
        pump();
        return controller.get();
    }

    /**
     * Runs what is pending until the app is quiet: started intents go to their services, posted
     * work and broadcasts run on the main looper, and background threads get time to finish.
     */
    void pump() {
        int quiet = 0;
        // Ends only after four idle rounds in a row with no started intent, at least 200 ms of
        // quiet for background threads.
        while (quiet < 4) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                // Any started intent restarts the quiet count.
                quiet = 0;
                try {
                    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                    service(type).onStartCommand(intent, 0, ++startId);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Names a descriptor's media by what it holds (a checksum of its bytes, so a test can give a
     * bundled track's tags to MediaMetadataRetriever under the name the app's descriptor gets): a
     * WAV's header gives its real length, which is registered as that source's MediaInfo.
     */
    private static String wavSource(FileDescriptor fd, long offset) {
        // Kept as the name if the descriptor cannot be read.
        String key = fd + "@" + offset;
        try {
            // A fresh stream from the offset, so the checksum covers only this source's bytes.
            CheckedInputStream all = new CheckedInputStream(Channels.newInputStream(new FileInputStream(fd).getChannel().position(offset)), new CRC32());
            all.transferTo(OutputStream.nullOutputStream());
            key = "media " + all.getChecksum().getValue();
            // Reopened because the checksum pass has consumed the first stream.
            InputStream in = new BufferedInputStream(Channels.newInputStream(new FileInputStream(fd).getChannel().position(offset)));
            AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
            // Length is frames × 1000 / frame rate in long arithmetic; 132300 frames at 44100 Hz
            // give 3000 ms.
            int millis = (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(key), new ShadowMediaPlayer.MediaInfo(millis, 0));
        } catch (Exception e) {
            // not a WAV: the player reports the source as unplayable
        }
        return key;
    }
}
