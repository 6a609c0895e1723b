/*
 * Logs the chosen time zone string, with a device id that defaults to empty.
 */
package com.daldevio.base.analytics

class TimezoneSet(
    timezone: String,
    deviceId: String? = "",
) : DefaultAppEvent(
    eventName = "Time Zone Set",
    properties = mapOf("time_zone" to timezone),
    deviceId = deviceId
)
