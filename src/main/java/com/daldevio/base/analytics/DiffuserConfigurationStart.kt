/*
 * Reports the start of diffuser configuration with the diffuser's data and optional flow; a null
 * variant is sent as empty.
 */
package com.daldevio.base.analytics

class DiffuserConfigurationStart(
    diffuser: DiffuserData,
    flow: AnalyticsAppFlow? = null,
    variant: String? = null
) : DefaultAppEvent(
    eventName = "Diffuser Configuration Start",
    diffuser = diffuser,
    flow = flow,
    eventType = EventType.APP,
    properties = mapOf(
        "variant" to (variant ?: "")
    )
)
