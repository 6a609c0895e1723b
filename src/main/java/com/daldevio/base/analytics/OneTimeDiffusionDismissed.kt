/*
 * Event for dismissing one-time diffusion, passing the diffuser id as the device id along with the
 * flow.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

class OneTimeDiffusionDismissed(
    diffuserId: String,
    flow: AnalyticsAppFlow
) : DefaultAppEvent(
    "One-Time Diffusion dismissed",
    deviceId = diffuserId,
    flow = flow
)
