package com.melroto.nabawya;

import android.content.Context;

/**
 * Resolves a named colour theme to the action bar colour kept as the colour resource
 * "theme_NAME"; an unknown name gives 0, which leaves the bar as it is.
 */
final class ThemeHelper {
    int resolve(Context context, String name) {
        int id = context.getResources().getIdentifier("theme_" + name, "color", context.getPackageName());
        // getIdentifier gives 0 for a missing resource, so 0 means no theme colour.
        return (id != 0) ? context.getResources().getColor(id) : 0;
    }
}
