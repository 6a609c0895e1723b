/*
 * Screen view for the swap fragrance screen, tagged with the device control variant.
 */
package com.daldevio.base.analytics

class SwapFragranceScreenEvent(
    deviceControlVariant: DeviceControlVariant
) : DefaultScreenViewedEvent(
    screenName = "Swap Fragrance Screen",
    customProperties = mapOf("variant" to deviceControlVariant.variant),
)
