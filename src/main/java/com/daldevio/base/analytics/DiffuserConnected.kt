/*
 * Reports a diffuser connection with its source screen and diffuser data, with a nested subtype
 * for car diffusers.
 */
package com.daldevio.base.analytics

/**
 * Open so CarDiffuserConnected can add its own keys; the base form passes additionalProperties
 * straight through as the event properties, empty by default.
 */
open class DiffuserConnected(
    source: DefaultScreenViewedEvent,
    diffuser: DiffuserData,
    additionalProperties: Map<String, String> = emptyMap()
) : DefaultAppEvent(
    eventName = "Diffuser Connected",
    diffuser = diffuser,
    source = source,
    eventType = EventType.APP,
    properties = additionalProperties
) {
    /**
     * Fills in car details: a null fragrance name or SKU becomes "Not Detected", wearing time is
     * sent as a string (0 becomes "0"), and the auto flag maps to "Auto" or "Manual".
     */
    class CarDiffuserConnected(
        source: DefaultScreenViewedEvent,
        diffuser: DiffuserData,
        fragranceName: String? = null,
        variantSku: String? = null,
        wearingTime: Long = 0,
        isAutoModeEnabled: Boolean
    ) : DiffuserConnected(
        source = source,
        diffuser = diffuser,
        additionalProperties = mapOf(
            "wearing_time" to wearingTime.toString(),
            "variant_sku" to (variantSku ?: "Not Detected"),
            "fragrance_name" to (fragranceName ?: "Not Detected"),
            "running_mode" to if (isAutoModeEnabled) "Auto" else "Manual"
        )
    )
}
