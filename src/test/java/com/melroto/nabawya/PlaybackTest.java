/*
 * Each test launches the activity through AppHost, fetches the AudioService instance, and drives
 * playback with the inputs a user gives: list taps, button clicks, menu items, and a touch drag on
 * the seek bar. Each helper pumps AppHost afterwards, and idle() also advances the main looper's
 * clock, so timed behaviour such as position updates, the blinking paused time and track ends is
 * checked at chosen offsets. assertScreen compares the service state, the playlist index and the
 * title view, and checks that exactly one of play and pause is visible.
 */
package com.melroto.nabawya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Playback as the user drives it from the screen, hosted by AppHost with each WAV's real length
 * (track 1 3 s, track 2 4 s, track 3 5 s), then AudioService's rules for what plays next and for
 * requests it cannot honour.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final AppHost host = new AppHost();
    private Audio153064 activity;
    private AudioService service;

    @Test
    public void tappedRowPlaysAndScreenFollows() throws Exception {
        start();
        tap(1);
        assertScreen(PlaybackState.Playing, 1, "Track 2", R.id.pause);
        // Track 2 lasts 4 s, so its total shows as 0:04.
        assertEquals("0:04", text(R.id.time_total));
        idle(1500);
        // After 1.5 s the time text shows whole seconds, 0:01.
        assertEquals("0:01", text(R.id.time_current));
        assertTrue(seekBar().getProgress() >= 1000);
    }

    @Test
    public void pauseBlinksTimeAndPlayResumes() throws Exception {
        start();
        tap(1);
        click(R.id.pause);
        assertScreen(PlaybackState.Paused, 1, "Track 2", R.id.play);
        int position = service.getPosition();
        // While paused the time view blinks: hidden at 500 ms, shown again at 1000 ms, while the
        // position stays put.
        idle(500);
        assertEquals(View.INVISIBLE, timeVisibility());
        idle(500);
        assertEquals(View.VISIBLE, timeVisibility());
        idle(500);
        assertEquals(position, service.getPosition());
        click(R.id.play);
        assertScreen(PlaybackState.Playing, 1, "Track 2", R.id.pause);
        idle(1000);
        assertEquals(View.VISIBLE, timeVisibility());
        // Resuming continues from the held position instead of restarting.
        assertTrue(service.getPosition() >= position + 1000);
    }

    @Test
    public void nextAndPrevChangeTrack() throws Exception {
        start();
        tap(1);
        click(R.id.next);
        assertScreen(PlaybackState.Playing, 2, "Track 3", R.id.pause);
        click(R.id.prev);
        assertScreen(PlaybackState.Playing, 1, "Track 2", R.id.pause);
    }

    @Test
    public void draggedSeekBarMovesPosition() throws Exception {
        start();
        tap(1);
        SeekBar bar = seekBar();
        // x is the centre of the bar's track between its paddings; on the 4 s Track 2 that maps to
        // about 2000 ms, hence 2000 within 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // x++ moves each event one pixel on, so DOWN, MOVE and UP fall at x, x+1 and x+2 and
            // the MOVE is a real move.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x++, bar.getHeight() / 2f, 0));
        }
        host.pump();
        assertEquals(2000, service.getPosition(), 100);
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void stopClearsTitleAndBar() throws Exception {
        start();
        tap(1);
        idle(1500);
        menu(R.id.stop);
        assertScreen(PlaybackState.Stopped, 1, "", R.id.play);
        assertEquals(0, seekBar().getProgress());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void playsOnWhileScreenStoppedAndShowsStateOnReturn() throws Exception {
        start();
        tap(0);
        // Pausing and stopping the activity drops its bindings, checked next; the service plays on
        // through the 3.5 s idle, past track 1's 3 s end, to index 1.
        host.controller.pause().stop();
        host.pump();
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
        idle(3500);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        // Starting and resuming again rebinds, and the screen shows the state the service reached
        // meanwhile.
        host.controller.start().resume();
        host.pump();
        assertScreen(PlaybackState.Playing, 1, "Track 2", R.id.pause);
        assertEquals("0:04", text(R.id.time_total));
    }

    @Test
    public void repeatModeDecidesWhatFollowsTrackEnd() throws Exception {
        start();
        menu(R.id.repeat_mode_single);
        tap(0);
        // 3.1 s just passes track 1's 3 s end; single repeat restarts it at index 0, so the
        // position is under 1000 ms.
        idle(3100);
        assertScreen(PlaybackState.Playing, 0, "Track 1", R.id.pause);
        assertTrue(service.getPosition() < 1000);
        menu(R.id.repeat_mode_all);
        tap(2);
        // 5.1 s passes track 3's 5 s end: repeat-all wraps to index 0, while repeat off stops at
        // index 2 with the title cleared.
        idle(5100);
        assertScreen(PlaybackState.Playing, 0, "Track 1", R.id.pause);
        menu(R.id.repeat_mode_off);
        tap(2);
        idle(5100);
        assertScreen(PlaybackState.Stopped, 2, "", R.id.play);
    }

    /** Under shuffle each track plays once and then the service stops; with auto-advance off a track's end stops. */
    @Test
    public void trackEndAndNextFollowModes() throws Exception {
        start();
        tap(2);
        menu(R.id.shuffle_mode_on);
        Set<Integer> played = new HashSet<>();
        // Each turn waits out the rest of the track plus 50 ms; the loop ends when playback stops
        // or an index comes back, as add returns false for a repeat.
        while (service.isPlaying() && played.add(service.getPlaylist().getCurrentIndex())) {
            idle(service.getDuration() - service.getPosition() + 50);
        }
        assertEquals(3, played.size());
        assertEquals(PlaybackState.Stopped, service.getState());
        menu(R.id.shuffle_mode_off);
        tap(0);
        // With auto-advance off, 3.1 s passes track 1's end and playback stops instead of moving
        // to track 2.
        service.setAutoAdvance(false);
        idle(3100);
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    /** A bad track index or another item's PLAY_IF_PAUSED changes nothing. */
    @Test
    public void badRequestsChangeNothing() throws Exception {
        start();
        tap(2);
        // Index 3 is one past the last of the three tracks.
        send(new Intent(service.getPlayAction()).putExtra("com.melroto.nabawya.extra.TRACK_INDEX", 3));
        assertScreen(PlaybackState.Playing, 2, "Track 3", R.id.pause);
        click(R.id.pause);
        send(new Intent("com.melroto.nabawya.audio.action.PLAY_IF_PAUSED")
                .putExtra("com.melroto.nabawya.extra.AUDIO_ITEM", service.getPlaylist().getItem(0)));
        assertScreen(PlaybackState.Paused, 2, "Track 3", R.id.play);
    }

    @Test
    public void failingSourceStopsWithErrorMessage() throws Exception {
        start();
        tap(1);
        // A single item replaces the list while track 2 plays, and the expected title shows the
        // player cannot play it.
        service.getPlaylist().setItems(Collections.singletonList(
                new AudioItem("Gone", null, null, null, null, "gone.wav", false, true, false, AudioChannel.FILE)));
        tap(0);
        assertScreen(PlaybackState.Stopped, 0, "Unable to play Gone", R.id.play);
    }

    private void start() throws Exception {
        activity = host.launch();
        service = host.service(AudioService.class);
    }

    private void assertScreen(PlaybackState state, int index, String title, int shownButton) {
        assertEquals(state, service.getState());
        assertEquals(index, service.getPlaylist().getCurrentIndex());
        assertEquals(title, text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(shownButton).getVisibility());
        // The other button of the pair must be GONE, not merely INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(shownButton == R.id.play ? R.id.pause : R.id.play).getVisibility());
    }

    private void tap(int row) {
        shadowOf(activity.getListView()).performItemClick(row);
        host.pump();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        host.pump();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        host.pump();
    }

    private void send(Intent intent) {
        activity.startService(intent.setClass(activity, AudioService.class));
        host.pump();
    }

    private void idle(long millis) {
        // idleFor advances the looper clock and runs the tasks due within it before AppHost is
        // pumped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.pump();
    }

    private String text(int id) {
        return AppStart.text(activity.findViewById(id));
    }

    private int timeVisibility() {
        return activity.findViewById(R.id.time_current).getVisibility();
    }

    private SeekBar seekBar() {
        return (SeekBar) activity.findViewById(R.id.seekbar);
    }
}
