package com.daldevio.baseui.utility

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout whose children stand for the states of a screen: each child's tag is its state key
 * ("content", "progress", "offline", "empty"). [setState] shows the child of that key and hides the others.
 */
class SimpleStatefulLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    enum class State(val key: String) {
        CONTENT("content"),
        PROGRESS("progress"),
    }

    fun setState(key: String?) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (child.tag == key) VISIBLE else GONE
        }
    }
}
