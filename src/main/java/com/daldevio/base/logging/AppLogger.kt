/*
 * Contract for a log sink that also tracks the user's email.
 */
package com.daldevio.base.logging

interface AppLogger {
    fun log(priority: Int, tag: String?, message: String, t: Throwable?)
    fun setUserEmail(email: String)
    fun removeUserEmail()
}
