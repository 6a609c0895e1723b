/*
 * Converts diffuser fetch and connection status updates into _observationConnectionState. While
 * data is still loading, the state is RECONNECTING. Otherwise it becomes CONNECTED, except that an
 * already CONNECTED state that now reports CONNECTING keeps CONNECTING. FAILED and TIMED_OUT then
 * override that result and stop data observation. InProgress is ignored, and Fail goes to
 * handleRequestError.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.datasources.usecase.ObserveDiffuserFetchAndConnectionStatusUseCase
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.datasources.utility.DiffuserDataFetchStatus
import kotlinx.coroutines.flow.update

internal suspend fun FragranceControlViewModel.handleFetchAndConnectionStatusEvent(
    event: UseCaseEvent<ObserveDiffuserFetchAndConnectionStatusUseCase.DiffuserStatusResponse>,
) = when (event) {
    is InProgress -> Unit
    is Value -> {
        val currentState = _observationConnectionState.value
        val connectionStatus = event.responseValues.observerConnectionStatus
        val fetchStatus = event.responseValues.diffusersFetchStatus
        if (fetchStatus == DiffuserDataFetchStatus.LOADING) {
            _observationConnectionState.update {
                DeviceStateObserverConnectionStatus.RECONNECTING
            }
        } else {
            // For example, a current state of CONNECTED with an incoming CONNECTING gives
            // CONNECTING. A current state of RECONNECTING with an incoming CONNECTING gives
            // CONNECTED.
            val newConnectionStatus =
                if (currentState == DeviceStateObserverConnectionStatus.CONNECTED &&
                    connectionStatus == DeviceStateObserverConnectionStatus.CONNECTING
                ) connectionStatus else DeviceStateObserverConnectionStatus.CONNECTED

            _observationConnectionState.tryEmit(newConnectionStatus)
        }
        // Only FAILED and TIMED_OUT stop data observation, and they are reported as they are so
        // the timed-out banner shows. All other statuses leave it running.
        if (connectionStatus == DeviceStateObserverConnectionStatus.FAILED ||
            connectionStatus == DeviceStateObserverConnectionStatus.TIMED_OUT
        ) {
            // This runs after the branch above, so it replaces RECONNECTING or CONNECTED with the
            // failure status.
            _observationConnectionState.update { connectionStatus }
            stopDataObservation()
        }
        // This makes the branch's value Unit explicitly, matching the other branches of the
        // expression-bodied when.
        Unit
    }
    is Fail -> {
        handleRequestError(event.throwable)
    }
}
