/*
 * Sealed set of diffuser list states: initial, scanning, loaded results, empty, connecting or
 * error.
 */
package com.daldevio.cardiffuseronboarding.diffuserselect.common

import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.bleapi.base.entities.CustomBluetoothDevice

sealed interface DiffuserListState  {
    data object Initial : DiffuserListState
    data object Scanning : DiffuserListState
    data class Loaded(val diffusersList: List<CustomBluetoothDevice> = emptyList()) : DiffuserListState
    data object Empty : DiffuserListState
    data object Connecting : DiffuserListState
    /**
     * Error is a plain class, so two separate Error instances are never equal, even with the same
     * error state.
     */
    class Error(val bleConnectivityErrorState: BLEConnectivityErrorState) : DiffuserListState
}
