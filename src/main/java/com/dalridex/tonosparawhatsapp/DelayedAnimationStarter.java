/*
 * Runnable that starts a stored animation on a weakly held view. It does nothing if the view has
 * been collected, the animation is null, or the view is GONE.
 */
package com.dalridex.tonosparawhatsapp;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(View view, Animation animation) {
        super();
        // Through the weak reference, holding this runnable does not keep the view reachable.
        this.viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View)this.viewRef.get();
        Animation animation = this.animation;
        if(view != null && animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }
    }
}
