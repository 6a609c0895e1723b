/*
 * Adds a BLE error dialog type, defaulting to GENERAL, to alert dialog details, delegating
 * IAlertDialogDetails to them.
 */
package com.daldevio.designsystem.utility

data class BLEConnectivityErrorAlertDialogDetails(
    val bleConnectivityErrorDialogType: BLEConnectivityErrorDialogType = BLEConnectivityErrorDialogType.GENERAL,
    private val alertDialogDetails: AlertDialogDetails

) : IAlertDialogDetails by alertDialogDetails
