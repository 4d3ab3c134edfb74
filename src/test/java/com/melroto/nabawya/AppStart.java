/*
 * Launches the app's main activity through AppHost under Robolectric with native graphics, prints
 * a text rendering of the screen, and draws the decor view into a PNG. screen() reads the list
 * adapter's rows and a few views by id, and text() flattens any view tree into space-joined
 * TextView strings; PlaybackTest and PlaylistJobsTest reuse both to read the screen.
 */
package com.melroto.nabawya;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start (not a test: it asserts nothing): opens the app as Android would, hosted by
 * AppHost, prints what the screen shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Audio153064 activity = host.launch();
        System.out.println(screen(activity));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height here would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or FileOutputStream fails.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    /** The screen as text: title, rows, track line, times, play/pause, shuffle and repeat. */
    static String screen(Audio153064 activity) {
        StringBuilder s = new StringBuilder("== " + activity.getSupportActionBar().getTitle() + " ==\n");
        ListAdapter adapter = activity.getListAdapter();
        // A null adapter gives no rows instead of a failure; each row is built fresh with no
        // recycled view, parented to the list view.
        for (int i = 0; (adapter != null) && (i < adapter.getCount()); i++) {
            s.append("  row ").append(i).append(": ").append(text(adapter.getView(i, null, activity.getListView()))).append('\n');
        }
        s.append("track: ").append(text(activity.findViewById(R.id.track_title))).append('\n');
        s.append("time: ").append(text(activity.findViewById(R.id.time_current))).append(" / ")
                .append(text(activity.findViewById(R.id.time_total))).append('\n');
        // Only the play view is checked, so any visibility other than VISIBLE is reported as
        // pause.
        s.append("button: ").append(activity.findViewById(R.id.play).getVisibility() == View.VISIBLE ? "play" : "pause").append('\n');
        s.append("shuffle: ").append(activity.getPlaylistMode()).append(", repeat: ").append(activity.getRepeatMode());
        return s.toString();
    }

    /**
     * A TextView answers with its own text, even if empty; a ViewGroup answers with its
     * descendants' non-empty texts, depth first; any other view gives an empty string. Example: a
     * group holding TextViews "", "A" and a subgroup with "B" gives "A B".
     */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; (view instanceof ViewGroup) && (i < ((ViewGroup) view).getChildCount()); i++) {
            String part = text(((ViewGroup) view).getChildAt(i));
            if (part.length() > 0) {
                // The space goes in only after something was appended, so there are no leading or
                // doubled spaces.
                s.append(s.length() > 0 ? " " : "").append(part);
            }
        }
        return s.toString();
    }
}
