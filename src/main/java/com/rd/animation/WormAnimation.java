/*
 * Animates a worm-style indicator segment as two int tweens played one after the other. setUp
 * stores the positions and seeds the shared Values with position minus and plus spacing. It then
 * builds both halves, and each half gets half of the inherited duration. While the set runs, each
 * half's update callback writes its value into either the start or the end of that one Values
 * object and passes it to the listener; reverse chooses which half drives which end. setProgress
 * can instead seek the halves by hand, and it does nothing until an animator set exists.
 */
package com.rd.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.rd.animation.controller.AnimationConfig;
import com.rd.animation.data.value.Values;

public class WormAnimation extends BaseAnimation {

    /**
     * Both halves share this one Values instance, so each update also carries the end that the
     * other half wrote last.
     */
    private Values values = new Values();

    int position;
    int secondPosition;
    int spacing;
    boolean reverse;

    int startPoint;
    int endPoint;

    public WormAnimation(AnimationConfig.Options options) {
        super(options);
    }

    private void updateValue(Values values, ValueAnimator animator, boolean isRightSide) {
        int value = (int) animator.getAnimatedValue();
        // Without reverse, the first half (isRightSide false) moves the start and the second half
        // moves the end; reverse swaps them.
        if (reverse ? isRightSide : !isRightSide)
            values.setStart(value);
        else
            values.setEnd(value);
        if (listener != null)
            listener.onValuesUpdated(values);
    }

    @Override
    public Animator createAnimator() {
        return createAnimatorSet();
    }

    ValueAnimator createValueAnimator(int from, int to, long duration, boolean isRightSide, Values values) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateValue(values, animation, isRightSide);
            }
        });
        return animator;
    }

    @Override
    public BaseAnimation progress(float progress) {
        return setProgress(progress);
    }

    @Override
    public BaseAnimation duration(long duration) {
        return setDuration(duration);
    }

    /**
     * Example: position 100, secondPosition 200, spacing 10 and no reverse give from 90/190 and to
     * 110/210. Reverse flips every sign, giving from 110/210 and to 90/190.
     */
    Bounds createBounds(boolean reverse) {
        int fromX;
        int fromY;
        int toX;
        int toY;

        if (reverse) {
            fromX = position + spacing;
            fromY = secondPosition + spacing;
            toX = position - spacing;
            toY = secondPosition - spacing;
        } else {
            fromX = position - spacing;
            fromY = secondPosition - spacing;
            toX = position + spacing;
            toY = secondPosition + spacing;
        }
        return new Bounds(fromX, fromY, toX, toY);
    }

    public WormAnimation setUp(int position, int secondPosition, int spacing, boolean reverse) {
        // The set is rebuilt only when an argument differs from the stored one, so repeated calls
        // with the same arguments leave the existing set in place.
        if (isChanged(position, secondPosition, spacing, reverse)) {
            animatorSet = createAnimatorSet();

            this.position = position;
            this.secondPosition = secondPosition;
            this.spacing = spacing;
            this.reverse = reverse;

            startPoint = position - spacing;
            endPoint = position + spacing;
            values.setStart(startPoint);
            values.setEnd(endPoint);

            Bounds bounds = createBounds(reverse);
            // This is integer division: a 350 ms duration gives 175 ms per half, and an odd
            // duration loses one millisecond.
            long duration = this.duration / 2;
            // The first half tweens from bounds.fromX to bounds.fromY and the second from
            // bounds.toX to bounds.toY. With the example above that is 90 to 190, then 110 to 210.
            ValueAnimator firstHalf = createValueAnimator(bounds.fromX, bounds.fromY, duration, false, values);
            ValueAnimator secondHalf = createValueAnimator(bounds.toX, bounds.toY, duration, true, values);
            ((AnimatorSet) animatorSet).playSequentially(firstHalf, secondHalf);
        }
        return this;
    }

    boolean isChanged(int position, int secondPosition, int spacing, boolean reverse) {
        if (this.position != position)
            return true;

        if (this.secondPosition != secondPosition)
            return true;

        if (this.spacing != spacing)
            return true;

        if (this.reverse != reverse)
            return true;

        return false;
    }

    public WormAnimation setProgress(float progress) {
        if (animatorSet == null)
            return this;

        // spread the play time over the sequentially played child animators
        long playTime = (long) (progress * duration);
        for (Animator anim : ((AnimatorSet) animatorSet).getChildAnimations()) {
            ValueAnimator valueAnim = (ValueAnimator) anim;
            long duration = valueAnim.getDuration();
            // playTime was computed from the inherited duration field; the local variable only
            // shadows it inside the loop. Example: duration 400 and progress 0.75 give 300, so the
            // first 200 ms child takes 200 and leaves 100 for the second. Once playTime is used
            // up, any later child is set to 0.
            if (playTime <= duration)
                duration = playTime;

            valueAnim.setCurrentPlayTime(duration);
            playTime -= duration;
        }
        return this;
    }

    public WormAnimation setDuration(long duration) {
        super.duration(duration);
        return this;
    }

    public AnimatorSet createAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    class Bounds {
        final int fromX;
        final int fromY;
        final int toX;
        final int toY;

        Bounds(int fromX, int fromY, int toX, int toY) {
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }
}
