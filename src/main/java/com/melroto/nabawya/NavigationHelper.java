package com.melroto.nabawya;

import android.app.Activity;

/**
 * Starts another screen for ActivityLauncher on the activity's UI thread.
 */
final class NavigationHelper {
    private NavigationHelper() {
    }

    /** Nothing has to be set up before a launch here; kept for ActivityLauncher's call order. */
    static void prepare() {
    }

    static void launch(Activity activity, ActivityStarter starter) {
        // Callable from any thread: on the UI thread the starter runs at once, and from any other
        // thread it is posted.
        activity.runOnUiThread(starter);
    }
}
