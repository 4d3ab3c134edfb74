package com.melroto.nabawya;

import android.app.Activity;

/** A non-activity class of the app's package that ActivityLauncher runs (test helper). */
class RunIntentProbe {
    static Activity ranWith;

    void runIntent(Activity activity) {
        ranWith = activity;
    }
}
