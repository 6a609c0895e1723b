/*
 * Maps a name to an in-app type, ignoring case, and falls back to UNRECOGNIZED.
 */
package com.daldevio.base.entities

enum class InAppType {
    SELDEVEL, BRAZE, UNRECOGNIZED;

    companion object {
        fun fromValue(value: String): InAppType = values().firstOrNull {
            it.name.equals(value, ignoreCase = true)
        } ?: UNRECOGNIZED
    }
}
