/*
 * Fade-out and fade-in extensions for View, using a 300 ms AlphaAnimation. Each one first detaches
 * the listener of any running animation, then clears it, so a stale end callback cannot undo the
 * new state.
 */
package com.daldevio.base.utility

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

fun View.animateAlphaUntilGone() {
    // clearAnimation can fire the old listener's onAnimationEnd, so the listener is removed first.
    animation?.setAnimationListener(null)
    clearAnimation()

    val animation = AlphaAnimation(1.0f, 0.0f)
    animation.duration = 300
    animation.setAnimationListener(object : SimpleAnimationListener() {
        override fun onAnimationEnd(animation: Animation) {
            // AlphaAnimation changes only how the view is drawn, not its alpha property, so the
            // final values are set here by hand.
            alpha = 0.0f
            visibility = View.GONE
        }

    })

    startAnimation(animation)
}

fun View.animateAlphaUntilVisible() {
    animation?.setAnimationListener(null)
    clearAnimation()

    val animation = AlphaAnimation(0.0f, 1.0f)
    animation.duration = 300
    animation.setAnimationListener(object : SimpleAnimationListener() {
        override fun onAnimationEnd(animation: Animation) {
            alpha = 1.0f
        }

        // Visibility is set at the start so a view that was GONE shows while it fades in.
        override fun onAnimationStart(animation: Animation) {
            visibility = View.VISIBLE
            alpha = 1.0f
        }
    })

    startAnimation(animation)
}

fun View.toggleAlphaVisibility(show: Boolean) {
    if (show) {
        animateAlphaUntilVisible()
    } else {
        animateAlphaUntilGone()
    }
}
