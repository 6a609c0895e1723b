/*
 * Sends a diffuser timer change through the control repository and supplies the test for when the
 * change shows in device state. Only ObserveUpdateUseCase gets the state repository; this class
 * gives it executeUpdate to start the change and a predicate to judge each HomeDiffuser.
 */
package com.daldevio.datasources.usecase

import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import io.reactivex.functions.Predicate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class TuneTimerWifiUseCase(
    @param:ScopeId(name = "userSessionId") deviceStateRepository: DeviceStateRepository,
    @param:ScopeId(name = "userSessionId") private val deviceControlRepository: DeviceControlRepository,
) : ObserveUpdateUseCase<TuneTimerWifiUseCase.TuneTimerRequest,
        TuneTimerWifiUseCase.TuneTimerResponse>(deviceStateRepository) {

    // The update counts as applied once the diffuser is offline or runs a timer on the requested bay.
    override fun getVerifyUpdatePredicate(requestValues: TuneTimerRequest): Predicate<HomeDiffuser> {
        return Predicate { home ->
            val active = home.activeController
            // An offline diffuser passes whatever its controller is. Otherwise the is-check
            // smart-casts active so its bay can be read, and any non-timer controller or a timer
            // on another bay gives false.
            !home.isOnline ||
                    (active is TimerController &&
                            active.bayType == requestValues.timer.bayType)
        }
    }

    override fun executeUpdate(requestValues: TuneTimerRequest): Flow<TuneTimerResponse> = flow {
        // The flow is cold, so nothing is sent until it is collected. The emit comes after this
        // call, so a throw here ends the flow with no response.
        deviceControlRepository.updateTimer(
            requestValues.deviceId,
            requestValues.timer,
            requestValues.repeating
        )
        emit(TuneTimerResponse())
    }

    class TuneTimerRequest(
        deviceId: String,
        val timer: DiffuserTimer,
        val repeating: Boolean,
    ) : ObserveUpdateUseCase.DeviceUpdateRequest(deviceId)

    class TuneTimerResponse : ObserveUpdateUseCase.DeviceUpdateResponse()

}
