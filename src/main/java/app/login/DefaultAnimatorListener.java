/*
 * Leaves onAnimationEnd as the only abstract method, so a lambda can be the end-of-animation
 * listener.
 */
package app.login;

import android.animation.Animator;

interface DefaultAnimatorListener extends Animator.AnimatorListener {
    @Override
    default void onAnimationCancel(Animator animator) {}

    @Override
    default void onAnimationRepeat(Animator animator) {}

    @Override
    default void onAnimationStart(Animator animator) {}
}
