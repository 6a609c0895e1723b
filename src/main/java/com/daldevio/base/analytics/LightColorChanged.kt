/*
 * Logs a light colour change, storing the given hex string under "color".
 */
package com.daldevio.base.analytics


class LightColorChanged(
    hexColor: String,
    deviceId: String,
    flow: AnalyticsAppFlow
) : DefaultAppEvent(
    "Light Color Changed",
    deviceId,
    flow,
    properties = mapOf("color" to hexColor)
)
