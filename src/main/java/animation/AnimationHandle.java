/*
 * Wraps a side sheet's settle animation; settling should continue exactly as long as the wrapped
 * animator reports that it is running.
 */
package animation;

import android.animation.Animator;

/** A side sheet's settle animation. */
public final class AnimationHandle {
    public final Animator animator;

    public AnimationHandle(Animator animator) {
        this.animator = animator;
    }

    public boolean continueSettling() {
        return animator.isRunning();
    }
}
