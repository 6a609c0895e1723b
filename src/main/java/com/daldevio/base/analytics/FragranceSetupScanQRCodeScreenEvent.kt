/*
 * Scan-QR-code screen view in fragrance setup that passes the caller's flow and setup version on
 * to DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class FragranceSetupScanQRCodeScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
) : DiffuserSetupScreenEvent(
    screenName = "Fragrance Setup - Scan QR Code Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion,
)
