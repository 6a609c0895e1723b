/*
 * A WebView that tells one optional callback whether pull-to-refresh may begin. It sends true when
 * vertical scrolling overshoots at the top and false on each new touch-down; the owner sets or
 * clears the callback.
 */
package com.daldevio.designsystem.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

class ObservableWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private var swipeToRefreshCallback: ((Boolean) -> Unit)? = null

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // A clamped Y at scrollY 0 means the page sits at its top and the user pulled further
        // down.
        if (clampedY && scrollY == 0) {
            swipeToRefreshCallback?.invoke(true)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            swipeToRefreshCallback?.invoke(false)
        }
        // Returns true whatever super returned, so this view consumes every touch event it gets.
        return true
    }

    fun setOnSwipeToRefreshCallback(onScrollChangedCallback: (Boolean) -> Unit) {
        this.swipeToRefreshCallback = onScrollChangedCallback
    }

    fun clearSwipeToRefreshCallback() {
        this.swipeToRefreshCallback = null
    }
}
