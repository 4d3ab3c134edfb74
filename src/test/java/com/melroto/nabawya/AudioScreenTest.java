package com.melroto.nabawya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen opens with its controls and action bar.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioScreenTest {
    @Test
    public void opensWithControlsAndActionBar() throws Exception {
        Audio153064 activity = new AppHost().launch();
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals("0:00", AppStart.text(activity.findViewById(R.id.time_current)));
        assertNotNull(activity.findViewById(R.id.seekbar));
    }
}
