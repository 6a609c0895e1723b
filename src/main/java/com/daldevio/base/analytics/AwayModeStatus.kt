/*
 * Wire strings for away-mode status, which AwayModeTriggered sends as its "status" property.
 */
package com.daldevio.base.analytics

enum class AwayModeStatus(val status: String) {
    HOME("home"),
    AWAY("away")
}
