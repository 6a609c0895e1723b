/*
 * Records the cancel tap on the skip-bay confirmation, with the variant, device id and input
 * method's serialized name as properties; a null variant is sent as empty.
 */
package com.daldevio.base.analytics

class SkipBayConfirmCancelTapped(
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
