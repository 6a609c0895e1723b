/*
 * Enumerates a single recycler animator option, DEFAULT, with nothing else.
 */
package com.daldevio.baseui.utility

enum class RecyclerAnimator {
    DEFAULT
}
