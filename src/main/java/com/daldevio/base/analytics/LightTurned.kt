package com.daldevio.base.analytics

import unnamed.SingleEntryMapUtils

/**
 * The state is recorded under the key "on" as a boolean.
 */
class LightTurned(
    isOn: Boolean,
    deviceId: String,
    flow: AnalyticsAppFlow
) : DefaultAppEvent(
    "Light Turned",
    deviceId,
    flow,
    parameters = SingleEntryMapUtils.fromPair("on" to isOn)
)
