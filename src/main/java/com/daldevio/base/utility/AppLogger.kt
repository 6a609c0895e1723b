/*
 * Contract for a log sink that takes a numeric priority, tag, message and optional throwable.
 */
package com.daldevio.base.utility

interface AppLogger {
    fun log(priority: Int, tag: String, message: String, throwable: Throwable?)
}
