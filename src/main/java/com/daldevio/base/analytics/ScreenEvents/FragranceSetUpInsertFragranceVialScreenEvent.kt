/*
 * Reports the insert-vial screen. The flow is fixed to DIFFUSER_CONTROL, and the caller's
 * DeviceControlVariant supplies the variant property value.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class FragranceSetUpInsertFragranceVialScreenEvent(
    deviceControlVariant: DeviceControlVariant
) : DefaultScreenViewedEvent(
    screenName = "Fragrance Setup - Insert Vial Screen",
    flow = AnalyticsAppFlow.DIFFUSER_CONTROL,
    customProperties = mapOf("variant" to deviceControlVariant.variant)
)
