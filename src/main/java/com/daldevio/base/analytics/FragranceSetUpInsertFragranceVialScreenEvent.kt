/*
 * Insert-vial screen view fixed to the DIFFUSER_CONTROL flow, tagging the device control variant's
 * string as "variant".
 */
package com.daldevio.base.analytics

class FragranceSetUpInsertFragranceVialScreenEvent(
    deviceControlVariant: DeviceControlVariant
) : DefaultScreenViewedEvent(
    screenName = "Fragrance Setup - Insert Vial Screen",
    flow = AnalyticsAppFlow.DIFFUSER_CONTROL,
    customProperties = mapOf("variant" to deviceControlVariant.variant)
)
