package com.daldevio.base.analytics

/**
 * Reports deviceControlVariant.variant under the variant key as is.
 */
class SwapFragranceScreenEvent(
    deviceControlVariant: DeviceControlVariant
) : DefaultScreenViewedEvent(
    eventName = "Swap Fragrance Screen",
    properties = mapOf("variant" to deviceControlVariant.variant),
)
