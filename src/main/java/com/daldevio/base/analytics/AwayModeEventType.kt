/*
 * Direction of an away-mode trigger; AwayModeTriggered maps LEAVE to away and ENTER to home.
 */
package com.daldevio.base.analytics

enum class AwayModeEventType {
    LEAVE,
    ENTER
}
