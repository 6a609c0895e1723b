/*
 * Button-tap event from a given screen that adds the diffuser id and the serialized diffuser type
 * as properties.
 */
package com.daldevio.base.analytics

class BayButtonTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String,
    deviceId: String,
    diffuserAnalyticsType: DiffuserAnalyticsType
) : DefaultButtonTappedEvent(
    source, buttonText, mapOf("diffuser_id" to deviceId, "diffuser_type" to diffuserAnalyticsType.serializedName)
)
