/*
 * Records a view of the device control timer screen, passing only the screen name to the base
 * event.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class DeviceControlTimerScreenEvent : DefaultScreenViewedEvent("Device Control - Timer Screen")
