/*
 * Actions a user can take on the over-midnight warning, with their analytics strings.
 */
package com.daldevio.base.analytics

enum class OverMidnightWarningAction(val serializedName: String) {
    LEARN_MORE("learn more"),
    DISMISS("dismiss")
}
