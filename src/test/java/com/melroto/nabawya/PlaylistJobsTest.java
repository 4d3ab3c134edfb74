/*
 * Each test builds a fresh AppHost, launches the activity and checks the outcome through
 * AppStart.screen, the saved Audio153064_playlist.json in the app's files directory, toasts and
 * drawable resource ids. A reopening is played out by tearing the activity down with stop() and
 * launching from a new AppHost, while the saved file carries over within the test. Edits to that
 * file and its modified time choose whether the next launch reads it or falls back to the bundled
 * tracks.
 */
package com.melroto.nabawya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The playlist jobs as a user meets them: the bundled tracks on opening (expanded, then saved),
 * the saved file on reopening within a day unless damaged, refresh with its spinner, and the kept
 * shuffle and repeat modes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {
    /**
     * The first row has no leading indent so the text matches inside screen's output, where every
     * row line starts with two spaces.
     */
    private static final String ROWS = "row 0: Track 1\n  row 1: Track 2\n  row 2: Track 3\n";

    @Test
    public void opensWithTheBundledTracksAndSavesThem() throws Exception {
        AppHost host = new AppHost();
        assertTrue(AppStart.screen(host.launch()).contains(ROWS));
        assertTrue(saved(host).contains("\"title\":\"Track 3\""));
    }

    @Test
    public void prevAndNextWithNothingPlayingMoveTheCurrentRow() throws Exception {
        AppHost host = new AppHost();
        Audio153064 activity = host.launch();
        for (int id : new int[] { R.id.next, R.id.next, R.id.next, R.id.prev }) {
            activity.findViewById(id).performClick();
            host.pump();
        }
        assertEquals(1, activity.playlist.getCurrentIndex());
        // The bullet marks the current row in the list.
        assertTrue(AppStart.screen(activity).contains("row 1: \u2022 Track 2"));
        assertFalse(host.service(AudioService.class).isPlaying());
    }

    @Test
    public void reopensFromTheSavedFileUnlessADayOld() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        stop(host);
        File file = new File(host.app.getFilesDir(), "Audio153064_playlist.json");
        // Renaming Track 2 in the saved file shows the next launch read the file instead of the
        // bundled tracks.
        Files.write(file.toPath(), saved(host).replace("Track 2", "Saved 2").getBytes(StandardCharsets.UTF_8));
        host = new AppHost();
        assertTrue(AppStart.screen(host.launch()).contains("row 1: Saved 2"));
        stop(host);
        // Backdating the file by 86400000 ms, one day, makes it too old to be used.
        file.setLastModified(System.currentTimeMillis() - 86400000L);
        host = new AppHost();
        assertTrue(AppStart.screen(host.launch()).contains(ROWS));
        stop(host);
        // A damaged file is answered as not loaded: the bundled tracks are expanded and saved over it.
        Files.write(file.toPath(), "{\"items\": [".getBytes(StandardCharsets.UTF_8));
        host = new AppHost();
        assertTrue(AppStart.screen(host.launch()).contains(ROWS));
        // Parsing the saved file back to three items shows the damaged content was written over.
        assertEquals(3, Playlist.fromJson(saved(host)).size());
    }

    @Test
    @Config(qualifiers = "w600dp")
    public void refreshShowsTheSpinnerThenTheRows() throws Exception {
        AppHost host = new AppHost();
        Audio153064 activity = host.launch();
        assertFalse(spinning(activity.getWindow().getDecorView()));
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The spinner shows as soon as the menu item is handled, before any pump; the pump lets
        // the refresh finish and hide it.
        assertTrue(spinning(activity.getWindow().getDecorView()));
        host.pump();
        assertFalse(spinning(activity.getWindow().getDecorView()));
        assertTrue(AppStart.screen(activity).contains(ROWS));
    }

    @Test
    public void shuffleAndRepeatChangeInTurnAndAreKept() throws Exception {
        AppHost host = new AppHost();
        Audio153064 activity = host.launch();
        // Each step names the box to click, the icon view, the toast text expected and the icon
        // expected: shuffle turns on then off, repeat goes single, all, then off.
        int[][] steps = {
                { R.id.indicator_shuffle_box, R.id.indicator_shuffle, R.string.audio_shuffle_is_on, R.drawable.ic_indicator_shuffle_on },
                { R.id.indicator_shuffle_box, R.id.indicator_shuffle, R.string.audio_shuffle_is_off, R.drawable.ic_indicator_shuffle_off },
                { R.id.indicator_repeat_box, R.id.indicator_repeat, R.string.repeating_current_song, R.drawable.ic_indicator_repeat_one },
                { R.id.indicator_repeat_box, R.id.indicator_repeat, R.string.repeating_all_songs, R.drawable.ic_indicator_repeat_all },
                { R.id.indicator_repeat_box, R.id.indicator_repeat, R.string.repeat_is_off, R.drawable.ic_indicator_repeat_off } };
        for (int[] step : steps) {
            activity.findViewById(step[0]).performClick();
            assertEquals(activity.getString(step[2]), ShadowToast.getTextOfLatestToast());
            assertEquals(step[3], icon(activity, step[1]));
        }
        // The menu sets both modes directly; a full teardown and new launch must bring back the
        // modes and their icons.
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
        stop(host);
        activity = new AppHost().launch();
        assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(activity, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(activity, R.id.indicator_repeat));
    }

    private static void stop(AppHost host) {
        host.controller.pause().stop().destroy();
        host.pump();
    }

    private static String saved(AppHost host) throws Exception {
        return new String(Files.readAllBytes(new File(host.app.getFilesDir(), "Audio153064_playlist.json").toPath()),
                StandardCharsets.UTF_8);
    }

    private static int icon(Audio153064 activity, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** An action-bar progress spinner is on screen (the seek bar is a ProgressBar too, of another class). */
    private static boolean spinning(View view) {
        // The exact class test leaves out ProgressBar subclasses, and isShown needs the view and
        // every ancestor visible; the loop stops at the first match.
        boolean found = (view.getClass() == ProgressBar.class) && view.isShown();
        for (int i = 0; !found && (view instanceof ViewGroup) && (i < ((ViewGroup) view).getChildCount()); i++) {
            found = spinning(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}
