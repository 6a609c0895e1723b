/*
 * Logs a tap on the vial-insertion done button with the device, fragrance code and bay index,
 * rebuilding a screen-viewed event from only the source's screen name.
 */
package com.daldevio.base.analytics


class InsertFragranceVialDoneTapped(
    source: ScreenEvent,
    deviceId: String,
    bay: DeviceBayType,
    fragranceCode: String,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText,
    customProperties = mapOf(
        "variant" to (source.parameters()?.get("variant")?.toString() ?: ""),
        "device_id" to deviceId,
        "variant_sku" to fragranceCode,
        "bay" to bay.bayIndex,
    )
)
