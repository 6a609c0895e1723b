/*
 * Shares its screen name with FragranceSetup.FragranceSetupScanQRCodeScreenEvent. Here, though,
 * the flow is always DIFFUSER_CONTROL and variant comes from DeviceControlVariant.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class FragranceSetUpScanFragranceQRCodeScreenEvent(
    deviceControlVariant: DeviceControlVariant
) : DefaultScreenViewedEvent(
    screenName = "Fragrance Setup - Scan QR Code Screen",
    flow = AnalyticsAppFlow.DIFFUSER_CONTROL,
    customProperties = mapOf("variant" to deviceControlVariant.variant)
)
