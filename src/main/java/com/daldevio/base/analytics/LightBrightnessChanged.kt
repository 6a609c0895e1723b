package com.daldevio.base.analytics

import unnamed.SingleEntryMapUtils

/**
 * The value is sent unchanged. No range check happens here.
 */
class LightBrightnessChanged(
    value: Int,
    deviceId: String,
    flow: AnalyticsAppFlow
) : DefaultAppEvent(
    "Light Brightness Changed",
    deviceId,
    flow,
    parameters = SingleEntryMapUtils.fromPair("value" to value)
)
