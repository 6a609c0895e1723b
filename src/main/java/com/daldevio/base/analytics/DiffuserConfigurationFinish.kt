/*
 * Reports the end of diffuser configuration with the diffuser's data and optional flow; a null
 * variant is sent as empty.
 */
package com.daldevio.base.analytics

class DiffuserConfigurationFinish(
    diffuser: DiffuserData,
    flow: AnalyticsAppFlow? = null,
    variant: String? = null
) : DefaultAppEvent(
    eventName = "Diffuser Configuration Finish",
    diffuser = diffuser,
    flow = flow,
    eventType = EventType.APP,
    properties = mapOf(
        "variant" to (variant ?: "")
    )
)
