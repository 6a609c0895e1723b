/*
 * Sends a diffusion mode change for one device to the session-scoped device control repository,
 * then emits an empty result to show that the call returned.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceControlRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class ChangeDiffusionModeUseCase(
    @ScopeId(name = "userSessionId") private val deviceControlRepository: DeviceControlRepository
) : FlowUseCase<ChangeDiffusionModeUseCase.DiffusionModeParams, ChangeDiffusionModeUseCase.DiffusionModeResult>() {

    /**
     * The flow is cold, so the repository call runs only when a collector subscribes, and it runs
     * again on each collection.
     */
    override fun executeUseCase(requestValues: DiffusionModeParams?): Flow<DiffusionModeResult> = flow {
        withRequestValues(requestValues) {
            deviceControlRepository.changeDiffusionMode(
                deviceId = it.deviceId,
                mode = it.diffusionMode
            )
            // The result is emitted only after changeDiffusionMode returns, so it marks that the
            // change finished rather than carrying any data.
            emit(DiffusionModeResult())
        }
    }

    class DiffusionModeParams(val deviceId: String, val diffusionMode: String) : UseCase.RequestValues

    class DiffusionModeResult: UseCase.ResponseValues
}
