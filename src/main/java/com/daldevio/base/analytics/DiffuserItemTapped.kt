/*
 * Button-tap event for a diffuser item, adding the diffuser id and model name as custom properties
 * beside the source screen and button text.
 */
package com.daldevio.base.analytics

class DiffuserItemTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "",
    diffuserId: String,
    diffuserType: DiffuserAnalyticsType
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "diffuser_id" to diffuserId,
        "diffuser_type" to diffuserType.serializedName
    )
)
