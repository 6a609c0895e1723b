/*
 * Passes "Swap Fragrance Screen" and a variant property from DeviceControlVariant; naming
 * customProperties leaves flow at the base class default.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class SwapFragranceScreenEvent(
    deviceControlVariant: DeviceControlVariant
) : DefaultScreenViewedEvent(
    "Swap Fragrance Screen", customProperties = mapOf("variant" to deviceControlVariant.variant)
)
