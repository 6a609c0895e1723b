/*
 * Reloads the initial setup data when connectivity returns before that data has loaded.
 * isCurrentlyOffline holds the previous reading, so it is compared first and overwritten only
 * afterwards. Non-value events are ignored.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.logging.d
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.datasources.usecase.ObserveNetworkStateUseCase
import timber.log.Timber

internal class NetworkStateEventHandler(private val viewModel: ISScheduleSetupViewModel) {
    suspend fun handle(event: UseCaseEvent<ObserveNetworkStateUseCase.NetworkStateResponse>) {
        when (event) {
            is Value -> {
                val isConnected = event.responseValues.connected
                Timber.d(
                    loggable = viewModel,
                    message = "Network state changed - isOnline: $isConnected, wasOffline: ${viewModel.isCurrentlyOffline}",
                )

                // For example, previously offline, now connected and not loaded triggers a reload;
                // if the data had already loaded, nothing happens.
                if (viewModel.isCurrentlyOffline && isConnected && !viewModel.hasInitialDataLoaded) {
                    Timber.d(
                        loggable = viewModel,
                        message = "Phone went from offline to online - reloading initial data",
                    )
                    viewModel.getInitialData(viewModel.originalSetupEntity)
                }
                viewModel.isCurrentlyOffline = !isConnected
            }

            else -> return
        }
    }
}
