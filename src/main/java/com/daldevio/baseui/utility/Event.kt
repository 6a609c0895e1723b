/*
 * Wraps a value so contentIfNotHandled yields it only on the first read and null after, while
 * peekContent always returns it.
 */
package com.daldevio.baseui.utility

class Event<out T>(private val content: T) {
    private var handled: Boolean = false

    val contentIfNotHandled: T?
        get() {
            if (handled) {
                return null
            }

            handled = true
            return content
        }

    val hasBeenHandled: Boolean
        get() = handled

    fun peekContent(): T = content
}
