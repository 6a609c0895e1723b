package com.daldevio.base.analytics

/**
 * Takes full DiffuserData rather than an id; a null variant becomes an empty string.
 */
class DiffuserConfigurationStart(
    diffuser: DiffuserData,
    flow: AnalyticsAppFlow? = null,
    variant: String? = null
) : DefaultAppEvent(
    name = "Diffuser Configuration Start",
    diffuser = diffuser,
    appFlow = flow,
    type = EventType.APP,
    additionalProperties = mapOf(
        "variant" to (variant ?: "")
    )
)
