/*
 * Logs a closed tutorial; a null source gives an empty screen name.
 */
package com.daldevio.base.analytics

class TutorialClosed(
    source: ScreenEvent?
) : DefaultAppEvent(
    eventName = "Tutorial Closed",
    deviceId = null,
    screenName = source?.screenName.orEmpty()
)
