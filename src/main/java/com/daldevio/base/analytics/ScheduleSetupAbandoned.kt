/*
 * Event for abandoning schedule setup; its variant is always INTUITIVE_V1's serialized name,
 * regardless of the caller.
 */
package com.daldevio.base.analytics

class ScheduleSetupAbandoned(
    deviceId: String? = "",
    appFlow: AnalyticsAppFlow
) : DefaultAppEvent(
    "Schedule Setup Abandoned",
    deviceId,
    appFlow,
    properties = mapOf("variant" to SchedulesVariant.INTUITIVE_V1.serializedName)
)
