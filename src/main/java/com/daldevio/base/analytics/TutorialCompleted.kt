/*
 * Logs a finished tutorial, with a device id that defaults to empty.
 */
package com.daldevio.base.analytics

class TutorialCompleted(
    deviceId: String? = ""
) : DefaultAppEvent(
    eventName = "Tutorial Completed",
    deviceId = deviceId
)
