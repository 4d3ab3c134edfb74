package com.melroto.nabawya;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's playback preferences, kept in the default shared preferences.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /**
     * How remote tracks are played, stored by name under "stream_type"; STREAM by default.
     */
    static StreamType getStreamType(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString("stream_type", StreamType.STREAM.name());
        // A stored name that is no StreamType constant makes valueOf throw.
        return StreamType.valueOf(name);
    }
}
