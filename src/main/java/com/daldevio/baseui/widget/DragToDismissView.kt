/*
 * A view that takes every touch event, passing each one first to an optional raw touch listener
 * and then to a swipe detector. Of the detector's callbacks, only a downward swipe does anything:
 * it invokes the dismiss listener.
 */
package com.daldevio.baseui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import unnamed.SwipeGestureDetector
import unnamed.SwipeGestureListener

class DragToDismissView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private var swipeToDismissListener: (() -> Unit)? = null

    private var touchEventListener: ((MotionEvent?) -> Unit)? = null

    private val swipeGesture = SwipeGestureDetector().apply {
        setListener(object: SwipeGestureListener {

            override fun onPress(event: MotionEvent?) { }

            override fun onRelease(event: MotionEvent?) { }

            override fun onSwipeLeft(event: MotionEvent?): Boolean { return true }

            override fun onSwipeRight(event: MotionEvent?): Boolean { return true }

            override fun onSwipeUp(event: MotionEvent?): Boolean { return true }

            override fun onSwipeDown(event: MotionEvent?): Boolean {
                swipeToDismissListener?.invoke()
                return true
            }

            override fun onLongPress(event: MotionEvent?) { }

            override fun onTap(event: MotionEvent?): Boolean { return true }
        })
    }

    // Returns true without calling super, so this view's own onTouchEvent and click handling never
    // run and every touch is consumed here.
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        touchEventListener?.invoke(event)
        swipeGesture.onTouchEvent(event)
        return true
    }

    // Replaces any earlier listener, since only one dismiss callback is kept.
    fun setOnSwipeToDismissListener(listener: () -> Unit) {
        swipeToDismissListener = listener
    }

    fun setOnTouchEventListener(listener: (MotionEvent?) -> Unit) {
        touchEventListener = listener
    }
}
