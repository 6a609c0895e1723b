/*
 * Remove-vial screen view fixed to the DIFFUSER_CONTROL flow, tagging the device control variant's
 * string as "variant".
 */
package com.daldevio.base.analytics

class FragranceSetUpRemoveFragranceVialScreenEvent(
    deviceControlVariant: DeviceControlVariant
) : DefaultScreenViewedEvent(
    screenName = "Fragrance Setup - Remove Vial Screen",
    flow = AnalyticsAppFlow.DIFFUSER_CONTROL,
    customProperties = mapOf("variant" to deviceControlVariant.variant)
)
