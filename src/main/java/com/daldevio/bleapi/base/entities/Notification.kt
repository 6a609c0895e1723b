/*
 * The outcome of a notification: nothing, a typed Response on success, or an error message.
 */
package com.daldevio.bleapi.base.entities

sealed interface Notification {
    data object None : Notification
    data class Success<out T: Response>(val response: T) : Notification
    data class Error(val message: String) : Notification
}
