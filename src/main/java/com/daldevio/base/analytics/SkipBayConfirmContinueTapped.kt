/*
 * Records the continue tap on the skip-bay confirmation, with the same three properties as the
 * cancel event; a null variant is sent as empty.
 */
package com.daldevio.base.analytics

class SkipBayConfirmContinueTapped(
    source: DefaultScreenViewedEvent,
    deviceId: String,
    inputMethod: FragranceInputMethod,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "variant" to variant.orEmpty(),
        "device_id" to deviceId,
        "input_method" to inputMethod.serializedName
    )
)
