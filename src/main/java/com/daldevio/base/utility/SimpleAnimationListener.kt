package com.daldevio.base.utility

import android.view.animation.Animation

/**
 * SimpleAnimationListener
 * There are 3 methods of the AnimationListener interface, and we don't always need for each of them to be implemented.
 * We can use this class to override only the ones we need to.
 */
open class SimpleAnimationListener : Animation.AnimationListener {
    /**
     * Empty bodies, so subclasses override only the callbacks they need and need not call super.
     */
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
}
