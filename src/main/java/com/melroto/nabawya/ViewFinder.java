package com.melroto.nabawya;

import android.view.View;

/**
 * Looks up views below a parent.
 */
final class ViewFinder {
    private ViewFinder() {
    }

    /** Returns the view with the given id in the parent's tree (the parent included), or null. */
    static View findChild(View parent, int id) {
        // Searches the whole subtree, not only direct children, as findViewById does.
        return parent.findViewById(id);
    }
}
