/*
 * Button tap on the detection modal, adding the diffuser type's serialized name as a custom
 * property.
 */
package com.daldevio.base.analytics

class Pura3DetectedModalButtonTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String,
    diffuserType: DiffuserAnalyticsType
) : DefaultButtonTappedEvent(source, buttonText, customProperties = mapOf(
    "diffuser_type" to diffuserType.serializedName
))
