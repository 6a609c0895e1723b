/*
 * Device-type app event reporting whether an away mode refresh succeeded. The diffuser id defaults
 * to empty and may be null.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

class AwayModeRefreshResult(
    flow: AnalyticsAppFlow,
    isSuccessful: Boolean,
    diffuserId: String? = ""
) : DefaultAppEvent(
    eventName = "Away Mode Refresh Result",
    eventType = EventType.DEVICE,
    deviceId = diffuserId,
    flow = flow,
    properties = mapOf(
        "result" to isSuccessful
    )
)
