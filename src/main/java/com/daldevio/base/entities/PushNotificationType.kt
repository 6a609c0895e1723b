/*
 * Maps a name to a push notification type, ignoring case, and falls back to UNRECOGNIZED.
 */
package com.daldevio.base.entities

enum class PushNotificationType {
    BRAZE, UNRECOGNIZED;

    companion object {
        fun fromValue(value: String): PushNotificationType = values().firstOrNull {
            it.name.equals(value, ignoreCase = true)
        } ?: UNRECOGNIZED
    }
}
