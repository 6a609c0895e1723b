/*
 * A horizontal scroll view that reports when its content is scrolled to the end. It can also run a
 * looping peek that scrolls right to a given position and back. startPeekAnimation builds an
 * AnimatorSet whose listener restarts it after each normal end and sets the animating flag that
 * blocks canScrollHorizontally, until cancelAnimation or a new peek cancels it.
 */
package com.daldevio.baseui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.HorizontalScrollView

class CustomHorizontalScrollView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    // Invoked on every scroll change while isScrolledToEnd holds, so it can fire many times during
    // one scroll.
    var onScrollEndReachedListener: (() -> Unit)? = null

    private var animatorSet = AnimatorSet()

    private var animating = false

    // The last target given to startPeekAnimation; cancelAnimation resets it to 0.
    var animationScrollEndPos = 0
        private set

    // This needs at least one child. A difference of zero or less means the last child's right edge,
    // less paddings, is inside the visible area.
    private fun isScrolledToEnd(): Boolean {
        val view = getChildAt(childCount - 1)
        val diff = (view.right - (width + scrollX) - view.paddingRight - paddingRight)
        return diff <= 0
    }

    // Reports no horizontal scrolling in either direction while a peek is running.
    override fun canScrollHorizontally(direction: Int): Boolean {
        return !animating && super.canScrollHorizontally(direction)
    }

    fun startPeekAnimation(scrollEndPos: Int, durationPerPixel: Long) {
        animationScrollEndPos = scrollEndPos
        // Any running peek is stopped and a new AnimatorSet built, as a set cannot drop its old
        // animators and listeners, which would otherwise run alongside the new ones.
        animatorSet.cancel()
        animatorSet = AnimatorSet()
        // A target of 0 or less starts nothing, so the only effect is that the previous peek is
        // cancelled.
        if (scrollEndPos > 0) {
            // Each frame smooth-scrolls to the animated x, and both legs share this listener.
            val updateScroll: (ValueAnimator) -> Unit = {
                smoothScrollTo(it.animatedValue as Int, 0)
            }
            val scrollRight = ValueAnimator.ofInt(0, scrollEndPos).apply {
                startDelay = 1000L
                interpolator = LinearInterpolator()
                addUpdateListener(updateScroll)
            }
            val scrollLeft =ValueAnimator.ofInt(animationScrollEndPos, 0).apply {
                startDelay = 1000L
                interpolator = LinearInterpolator()
                addUpdateListener(updateScroll)
            }
            animatorSet.apply {
                // The set's duration applies to each child, so each leg lasts durationPerPixel *
                // scrollEndPos after its 1000 ms start delay, e.g. 2 ms * 150 px = 300 ms.
                duration = durationPerPixel * scrollEndPos
                play(scrollRight)
                play(scrollLeft).after(scrollRight)
                start()
                addListener(object : AnimatorListenerAdapter() {

                    private var cancelled = false

                    override fun onAnimationStart(animation: Animator) {
                        animating = true
                        cancelled = false
                    }

                    // Restarting after a normal end makes the peek loop. cancel() calls
                    // onAnimationCancel before onAnimationEnd, so the cancelled flag stops the
                    // restart.
                    override fun onAnimationEnd(animation: Animator) {
                        animating = false
                        if (!cancelled) {
                            animation.start()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        animating = false
                        cancelled = true
                    }
                })
            }
        }
    }

    fun cancelAnimation() {
        animatorSet.cancel()
        animationScrollEndPos = 0
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        if (isScrolledToEnd()) {
            onScrollEndReachedListener?.invoke()
        }
        super.onScrollChanged(l, t, oldl, oldt)
    }
}
