/*
 * Toggle-tap event recording the toggle's new state as a Boolean rather than text. It also records
 * the diffuser type's serialized name and the diffuser id.
 */
package com.daldevio.base.analytics

class AutoAlternateFragrancesToggleTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "Auto-alternate fragrances",
    isToggled: Boolean,
    diffuserType: DiffuserAnalyticsType,
    deviceId: String,
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "new_state" to isToggled,
        "diffuser_type" to diffuserType.serializedName,
        "diffuser_id" to deviceId,
    )
)
