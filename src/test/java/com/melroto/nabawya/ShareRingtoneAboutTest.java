package com.melroto.nabawya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Share, the sound items of a row's context menu and the options menu's About and Go to current
 * track, as the user reaches them on the screen hosted by AppHost; then the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareRingtoneAboutTest {
    private static final String SERVICE = "com.melroto.nabawya.SetRingtoneService.";
    private final AppHost host = new AppHost();
    private Audio153064 activity;

    @Test
    public void shareOffersWhatIsPlaying() throws Exception {
        activity = host.launch();
        Object model = ReflectionHelpers.callStaticMethod(Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "share_history.xml"));
        assertEquals("Listening to Nabawya", text(ReflectionHelpers.callInstanceMethod(model, "getIntent")));
        shadowOf(activity.getListView()).performItemClick(1);
        host.pump();
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals("Listening to Track 2", text(shadowOf(activity).getNextStartedActivity()));
        activity.onContextItemSelected(item(4, 2));
        assertEquals("Listening to Track 3", text(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void soundItemsMakeCopiesOfTracksTheDefaults() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = host.launch();
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] folders = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
        for (int row = 0; row < 3; row++) {
            activity.onContextItemSelected(item(row + 1, row));
        }
        awaitResults(3);
        assertEquals(3, results("RINGTONE_SET"));
        for (int row = 0; row < 3; row++) {
            try (Cursor c = activity.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(activity, types[row]),
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
                c.moveToFirst();
                String copy = c.getString(0);
                assertTrue(copy, copy.contains("/" + folders[row] + "/"));
                assertArrayEquals(activity.getAssets().open(activity.playlist.getFolder() + "/track" + (row + 1) + ".wav").readAllBytes(),
                        Files.readAllBytes(Paths.get(copy)));
            }
        }
    }

    @Test
    public void optionsMenuShowsAboutAndNoCurrentTrack() throws Exception {
        activity = host.launch();
        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Nabawya\nVersion 1.0", shadowOf(about).getMessage().toString());
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
    }

    /** Unmounted storage, no telephony, a live stream, and a track whose file is missing. */
    @Test
    public void refusalsAndErrors() throws Exception {
        activity = host.launch();
        activity.onContextItemSelected(item(3, 0));
        assertEquals("Unable to set the alarm sound: external storage is not mounted", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        ListView list = activity.getListView();
        list.showContextMenuForChild(list.getChildAt(0));
        ListAdapter menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.getCount(); i++) {
            items.append(menu.getItem(i)).append("; ");
        }
        assertEquals("Track info; Set as notification sound; Set as alarm sound; Share; ", items.toString());
        activity.onContextItemSelected(item(1, 0));
        assertEquals("This device cannot take calls, so it has no ringtone", ShadowToast.getTextOfLatestToast());
        activity.playlist.setItems(Arrays.asList(
                new AudioItem("Radio", null, null, null, null, "http://radio.example/live", false, false, false, AudioChannel.LIVE_STREAM),
                new AudioItem("Gone", null, null, null, null, "gone.wav", false, true, false, AudioChannel.FILE)));
        activity.onContextItemSelected(item(2, 0));
        assertEquals("A live stream cannot be set as the notification sound", ShadowToast.getTextOfLatestToast());
        activity.onContextItemSelected(item(2, 1));
        awaitResults(1);
        Intent error = shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1);
        assertEquals(SERVICE + "ERROR", error.getAction());
        assertTrue(error.getStringExtra(SERVICE + "ERROR_MESSAGE").contains("gone.wav"));
    }

    private static RoboMenuItem item(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }

    private static String text(Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private int results(String action) {
        int n = 0;
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            n += intent.getAction().equals(SERVICE + action) ? 1 : 0;
        }
        return n;
    }

    /** SetRingtoneService works on its own thread; the media store's first use can take seconds. */
    private void awaitResults(int count) {
        for (int i = 0; i < 100 && results("RINGTONE_SET") + results("ERROR") < count; i++) {
            host.pump();
        }
    }
}
