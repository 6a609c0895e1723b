/*
 * Reports a detection as an app event, taking the screen name from the source and sending the
 * diffuser type's serialized name.
 */
package com.daldevio.base.analytics

class Pura3Detected(
    source: DefaultScreenViewedEvent,
    diffuserType: DiffuserAnalyticsType
) : DefaultAppEvent(
    "Pura 3 Detected", null, eventType = EventType.APP, screenName = source.screenName, properties = mapOf(
        "diffuser_type" to diffuserType.serializedName
    )
)
