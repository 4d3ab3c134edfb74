package com.melroto.nabawya;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Theme, title and shared menu handling for the app's activities.
 */
final class ActivityHelper {
    private ActivityHelper() {
    }

    /**
     * The theme the app's manifest gives its activities.
     */
    static int getThemeId(Context context) {
        // This is the application-level theme from the manifest, not a theme an activity sets for
        // itself.
        return context.getApplicationInfo().theme;
    }

    /**
     * Colours the action bar with a theme colour from ThemeHelper; 0 leaves it as it is.
     */
    static void applyTheme(ActionBar actionBar, int color) {
        // A colour of 0 means "leave as is", so fully transparent black cannot be applied.
        if (color != 0) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    static String getTitle(Activity activity, int themeId) {
        return activity.getTitle().toString();
    }

    /**
     * Handles the items of default_options_menu that every activity shares: About shows dialog 0.
     */
    static boolean handleMenuItem(Activity activity, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        // Returning false lets the calling activity handle any item not shared here.
        return false;
    }
}
