/*
 * Logs a light being switched, with the on/off state under "on".
 */
package com.daldevio.base.analytics


class LightTurned(
    isOn: Boolean,
    deviceId: String,
    flow: AnalyticsAppFlow
) : DefaultAppEvent(
    "Light Turned",
    deviceId,
    flow,
    properties = mapOf("on" to isOn)
)
