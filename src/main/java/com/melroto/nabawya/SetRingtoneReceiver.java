/*
 * Receives SetRingtoneService's ringtone-set and error broadcasts for the activity; the action
 * comparisons here change no state and show nothing.
 */
package com.melroto.nabawya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver
extends BroadcastReceiver {
    final Audio153064 activity;

    public SetRingtoneReceiver(Audio153064 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The error comparison runs only when the action is not RINGTONE_SET, and its result is
        // not used.
        if (!"com.melroto.nabawya.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.melroto.nabawya.SetRingtoneService.ERROR".equals(action);
        }
    }
}
