/*
 * Builds a three-item playlist (a titled file, an untitled live stream, another file) in a chosen
 * shuffle and repeat mode and checks Playlist's rules against it. Stepping covers both ends of the
 * list under each repeat mode, shuffle covers the order of an automatic walk and its reverse, and
 * the JSON form is checked by saving with toJson and reading back with fromJson.
 */
package com.melroto.nabawya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The playlist's rules: stepping at both ends under each repeat mode, the shuffle order, and the
 * JSON form the playlist manager saves and loads.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static Playlist playlist(PlaylistMode playlistMode, RepeatMode repeatMode) {
        Playlist playlist = new Playlist("o.Owner", "dir", UpdateMode.AUTOMATIC, playlistMode, repeatMode);
        playlist.setItems(Arrays.asList(
                new AudioItem("A", "artist", "album", "2001", "desc", "a.wav", true, true, false, AudioChannel.FILE),
                new AudioItem(null, null, null, null, null, "http://h/b", false, false, true, AudioChannel.LIVE_STREAM),
                new AudioItem("C", null, null, null, null, "c.wav", false, true, false, AudioChannel.FILE)));
        return playlist;
    }

    @Test
    public void stepsAtBothEndsUnderEachRepeatMode() {
        // per mode: next(AUTOMATIC) from the last track, the current track after it, next(MANUAL) from the last
        Object[][] cases = { { RepeatMode.OFF, -1, 2, 0 }, { RepeatMode.ONE_TRACK, 2, 2, 0 }, { RepeatMode.ALL_TRACKS, 0, 0, 0 } };
        for (Object[] c : cases) {
            Playlist playlist = playlist(PlaylistMode.SEQUENTIAL, (RepeatMode) c[0]);
            // A new playlist's first automatic step lands on index 0.
            assertEquals(0, playlist.next(AdvanceType.AUTOMATIC));
            // previous from index 0 wraps to the last index, 2, in every mode.
            assertEquals(2, playlist.previous());
            assertEquals(c[1], playlist.next(AdvanceType.AUTOMATIC));
            assertEquals(c[2], playlist.getCurrentIndex());
            playlist.setCurrentIndex(2);
            assertEquals(c[3], playlist.next(AdvanceType.MANUAL));
            assertEquals(2, playlist.previous());
        }
    }

    @Test
    public void shuffleWalksEachItemOnceFromTheCurrentOneAndBack() {
        Playlist playlist = playlist(PlaylistMode.SHUFFLE, RepeatMode.OFF);
        playlist.setCurrentIndex(1);
        playlist.shuffle();
        List<Integer> walk = new ArrayList<Integer>();
        // The walk starts at the current index 1 and follows automatic steps until -1; the cap of
        // 4 ends it if it never stops.
        for (int index = 1; (index != -1) && (walk.size() < 4); index = playlist.next(AdvanceType.AUTOMATIC)) {
            walk.add(index);
        }
        assertEquals(3, walk.size());
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2)), new HashSet<Integer>(walk));
        // previous retraces the shuffled order: from the third walked item back to the second,
        // then to the first, index 1.
        assertEquals(walk.get(1).intValue(), playlist.previous());
        assertEquals(1, playlist.previous());
    }

    @Test
    public void jsonRoundTripKeepsEveryField() throws Exception {
        Playlist playlist = playlist(PlaylistMode.SHUFFLE, RepeatMode.ONE_TRACK);
        playlist.setCurrentIndex(2);
        playlist.setPlaybackState(PlaybackState.Paused);
        Playlist loaded = Playlist.fromJson(playlist.toJson());
        // Equal JSON from both sides shows nothing was dropped or altered on the way.
        assertEquals(playlist.toJson(), loaded.toJson());
        assertTrue(loaded.isSameAs(playlist));
        assertEquals("dir", loaded.getFolder());
        assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, loaded.getRepeatMode());
        assertEquals(PlaybackState.Paused, loaded.getPlayerState());
        assertEquals(2, loaded.getCurrentIndex());
        for (int i = 0; i < playlist.size(); i++) {
            assertEquals(fields(playlist.getItem(i)), fields(loaded.getItem(i)));
        }
    }

    private static List<Object> fields(AudioItem item) {
        // The values in constructor order, so a lost field shows up in the assertion message.
        return Arrays.<Object>asList(item.getTitle(), item.getArtist(), item.getAlbum(), item.getYear(), item.getDescription(),
                item.getUri(), item.isUriShown(), item.isAsset(), item.isDownloadable(), item.getChannel());
    }
}
