/*
 * Two Robolectric tests driven through AppHost, which launches the launcher activity and pumps
 * started services and the main looper. The first calls ActivityLauncher three times and checks
 * for a started activity, for nothing started, and for a run. The second plays the second track
 * and backs out so the interstitial pauses it. It then closes the ad and checks the PLAY_IF_PAUSED
 * restart and that playback moves on.
 */
package com.melroto.nabawya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * ActivityLauncher's three outcomes, and an interstitial over a playing track, as the activity's
 * ActivityHooks load it at create and show it when the user backs out.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsNavigationTest {
    /**
     * JUnit builds a new test instance per method, so each test gets fresh services.
     */
    private final AppHost host = new AppHost();

    @Test
    public void launchActivityByNameStartsRunsOrIgnores() throws Exception {
        Audio153064 activity = host.launch();
        ActivityLauncher.launchActivityByName(activity, "Audio153064", "list");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Audio153064.class.getName(), started.getComponent().getClassName());
        // The flags are compared exactly, so no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        ActivityLauncher.launchActivityByName(activity, "NoSuchScreen", "list");
        assertNull(shadowOf(activity).getNextStartedActivity());
        ActivityLauncher.launchActivityByName(activity, "RunIntentProbe", "probe");
        // RunIntentProbe records the activity it was run with.
        assertSame(activity, RunIntentProbe.ranWith);
    }

    @Test
    public void closedInterstitialResumesTrackItPaused() throws Exception {
        // Called before launch, since the activity loads its ad at create.
        InterstitialAd.fillNextLoad();
        Audio153064 activity = host.launch();
        AudioService service = host.service(AudioService.class);
        // Position 1 is the second row, "Track 2".
        shadowOf(activity.getListView()).performItemClick(1);
        host.pump();
        activity.onBackPressed();
        host.pump();
        assertEquals(PlaybackState.Paused, service.getState());
        InterstitialAd.closeShown();
        // Peeked, not taken, so the intent stays queued for pump to deliver.
        Intent resume = shadowOf(host.app).peekNextStartedService();
        assertEquals("com.melroto.nabawya.audio.action.PLAY_IF_PAUSED", resume.getAction());
        assertEquals("Track 2", ((AudioItem) resume.getParcelableExtra("com.melroto.nabawya.extra.AUDIO_ITEM")).getTitle());
        host.pump();
        // Taken after the resume is delivered: one second of looper time should move it about 1000
        // ms, within 100.
        int position = service.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Track 2", service.getCurrentItem().getTitle());
        assertEquals(position + 1000, service.getPosition(), 100);
    }
}
