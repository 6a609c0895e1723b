/*
 * Scan-QR-code screen view fixed to the DIFFUSER_CONTROL flow, tagging the device control
 * variant's string as its "variant" property.
 */
package com.daldevio.base.analytics

class FragranceSetUpScanFragranceQRCodeScreenEvent(
    deviceControlVariant: DeviceControlVariant
) : DefaultScreenViewedEvent(
    screenName = "Fragrance Setup - Scan QR Code Screen",
    flow = AnalyticsAppFlow.DIFFUSER_CONTROL,
    customProperties = mapOf("variant" to deviceControlVariant.variant)
)
