/*
 * App event recording that away mode was switched on or off, sent as the "on" property.
 */
package com.daldevio.base.analytics

class AwayModeSet(
    isOn: Boolean,
    flow: AnalyticsAppFlow,
    deviceId: String = ""
) : DefaultAppEvent(
    "Away Mode Set", deviceId, flow, properties = mapOf("on" to isOn)
)
