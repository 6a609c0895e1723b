/*
 * Plain value pairing a scanned diffuser's Bluetooth name with whether it is already onboarded.
 */
package com.daldevio.base.analytics

data class BleScannedDiffuserAnalyticData(
    val bluetoothName: String,
    val isOnboarded: Boolean
)
