/*
 * Stand-in for the page-indicator library's animation base (not served in the form that
 * com.rd.animation.WormAnimation extends): holds the listener, the animator and the duration.
 */
package com.rd.animation;

import android.animation.Animator;

import com.rd.animation.controller.AnimationConfig;

public abstract class BaseAnimation {

    public static final long DEFAULT_DURATION = 350;

    protected AnimationConfig.UpdateListener listener;
    protected Animator animatorSet;
    protected long duration = DEFAULT_DURATION;

    public BaseAnimation(AnimationConfig.Options options) {
        this.listener = options.listener;
        this.animatorSet = createAnimator();
    }

    public abstract Animator createAnimator();

    public BaseAnimation duration(long duration) {
        this.duration = duration;
        if (animatorSet != null) {
            animatorSet.setDuration(duration);
        }
        return this;
    }

    public abstract BaseAnimation progress(float progress);
}
