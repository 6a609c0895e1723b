/*
 * Logs a light brightness change as an app event, with the new value under "value".
 */
package com.daldevio.base.analytics


class LightBrightnessChanged(
    value: Int,
    deviceId: String,
    flow: AnalyticsAppFlow
) : DefaultAppEvent(
    "Light Brightness Changed",
    deviceId,
    flow,
    properties = mapOf("value" to value)
)
