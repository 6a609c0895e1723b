/*
 * Handles network availability events. The connected flag is mirrored into _isConnectedToNetwork,
 * and the NO_INTERNET_CONNECTION banner shows on loss. On regain, any fragrance-details lookup
 * queued while offline runs, and the banner is hidden after three seconds. Failures are only
 * logged and InProgress events are ignored.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import com.daldevio.datasources.usecase.ObserveNetworkStateUseCase
import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun CarDiffuserController.handleNetworkConnectionEvent(event: UseCaseEvent<ObserveNetworkStateUseCase.NetworkStateResponse>) {
    when (event) {
        is Fail -> {
            Timber.e(this, "Network connection observation error")
        }
        is Value -> {
            // Updated before anything else, so the cartridge handler chooses between fetching and
            // queuing with the latest value.
            _isConnectedToNetwork.value = event.responseValues.connected
            when(event.responseValues.connected) {
                true -> {
                    val data = diffuserDetailsData.value
                    val bleCommandToExecuteAfterReConnect =
                        bleCommandToExecuteAfterReConnectState.value

                    when (bleCommandToExecuteAfterReConnect) {
                        is BLECommandToExecuteAfterReConnect.GetFragranceDetails -> {
                            val connectionState = diffuserConnectionState.value
                            // The cartridge details command is re-sent only when the diffuser is
                            // connected, a fragrance code is stored, and no background image has
                            // been loaded yet.
                            if (connectionState is BLEDeviceConnectivityState.Connected
                                && !data.fragranceCode.isNullOrBlank()
                                && data.bgImgUrl.isBlank()
                            ) executeGetFragranceCartridgeDetailsCommand(
                                bleDiffuserConnectivityState = connectionState,
                                isOnboarding = false,
                            )

                            // The queued lookup runs whether or not the BLE command was sent, and
                            // the queue is reset to None so it runs only once.
                            getFragranceDetails(bleCommandToExecuteAfterReConnect.fragranceCode, false)
                            updateBLECommandToExecuteAfterReConnectState(BLECommandToExecuteAfterReConnect.None)
                        }
                        else -> Unit
                    }

                    // The banner stays up for 3 seconds after the network returns and is then
                    // cleared, even when nothing was queued.
                    delay(3000L)
                    updateDiffuserControlBannersPriorityList(
                        false,
                        DiffuserControlCarStatusBannersType.NO_INTERNET_CONNECTION,
                    )
                }
                false -> updateDiffuserControlBannersPriorityList(
                    true,
                    DiffuserControlCarStatusBannersType.NO_INTERNET_CONNECTION,
                )
            }
        }
        is InProgress -> Unit
    }
}
