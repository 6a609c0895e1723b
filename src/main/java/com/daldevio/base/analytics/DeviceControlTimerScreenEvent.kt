/*
 * Screen-view event for the timer screen, passing only a fixed screen name.
 */
package com.daldevio.base.analytics

class DeviceControlTimerScreenEvent : DefaultScreenViewedEvent(
    screenName = "Device Control - Timer Screen"
)
