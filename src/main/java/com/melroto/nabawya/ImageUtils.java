/*
 * Looks up a drawable by its resource id and sets it on an image view, replacing whatever the view
 * showed.
 */
package com.melroto.nabawya;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Image helpers for views.
 */
final class ImageUtils {
    private ImageUtils() {
    }

    static void setImage(ImageView imageView, Resources resources, int drawableId) {
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
