package com.daldevio.base.analytics

/**
 * Counterpart of DiffuserConfigurationStart; a null variant is stored as an empty string.
 */
class DiffuserConfigurationFinish(
    diffuser: DiffuserData,
    flow: AnalyticsAppFlow? = null,
    variant: String? = null
) : DefaultAppEvent(
    name = "Diffuser Configuration Finish",
    diffuser = diffuser,
    appFlow = flow,
    type = EventType.APP,
    additionalProperties = mapOf(
        "variant" to (variant ?: "")
    )
)
