/*
 * Reports the remove-vial screen under the fixed DIFFUSER_CONTROL flow. Its variant property comes
 * from the DeviceControlVariant's variant field.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class FragranceSetUpRemoveFragranceVialScreenEvent(
    deviceControlVariant: DeviceControlVariant
) : DefaultScreenViewedEvent(
    screenName = "Fragrance Setup - Remove Vial Screen",
    flow = AnalyticsAppFlow.DIFFUSER_CONTROL,
    customProperties = mapOf("variant" to deviceControlVariant.variant)
)
