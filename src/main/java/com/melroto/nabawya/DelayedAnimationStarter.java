/*
 * Runs an animation on a view at a later time. The view is held weakly so that a pending post
 * doesn't keep it alive. Nothing happens if the view was collected, the animation is null or the
 * view is GONE.
 */
package com.melroto.nabawya;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {

    private final WeakReference<View> viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference<>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = this.viewRef.get();

        if (view != null && animation != null) {
            if (view.getVisibility() != View.GONE) {
                view.startAnimation(animation);
            }
        }
    }
}
