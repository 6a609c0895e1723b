/*
 * Looks up the diffuser's state and can refuse to go on if the device reports itself offline. It
 * then sends the new nightlight settings through the control repository and emits one empty
 * response. Both repository calls are awaited in order inside the flow, so the online check always
 * comes before the update. If the lookup returns empty, there is no device to test, so the update
 * still goes out and the flow fails after it emits.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.entities.FailedToLoadDiffuserException
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.DeviceOfflineException
import com.daldevio.datasources.entity.diffuser.DiffuserController
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.repositories.DeviceStateRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.await

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class UpdateLightSettingsUseCase constructor(
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository,
    @ScopeId(name = "userSessionId") private val deviceControlRepository: DeviceControlRepository
) : FlowUseCase<UpdateLightSettingsUseCase.UpdateLightSettingsRequest, UpdateLightSettingsUseCase.UpdateLightSettingsResponse>() {

    class UpdateLightSettingsRequest(
        val deviceId: String,
        val lightSettings: DiffuserLightSettings,
        val controller: DiffuserController,
        val checkOnline: Boolean = true
    ) : UseCase.RequestValues

    class UpdateLightSettingsResponse : UseCase.ResponseValues

    override fun executeUseCase(requestValues: UpdateLightSettingsRequest?): Flow<UpdateLightSettingsResponse> =
        flow {
            withRequestValues(requestValues) { request ->
                val result = deviceStateRepository.getHomeDiffuser(request.deviceId).await()
                // An empty result becomes null, and a null device skips the offline check below.
                val device = if (result.isEmpty()) null else result.get()

                // For example, with checkOnline true and a loaded device whose isOnline is false,
                // this throws, so updateNightlight is never called and nothing is emitted.
                if (request.checkOnline && device != null && !device.isOnline) {
                    throw DeviceOfflineException()
                }

                // This runs even when the diffuser failed to load, as long as the online check passed
                // or was skipped.
                deviceControlRepository.updateNightlight(request.deviceId, request.controller, request.lightSettings)

                // The response is emitted either way; a failed diffuser load is reported afterwards
                if (!result.isEmpty()) {
                    emit(UpdateLightSettingsResponse())
                } else {
                    emit(UpdateLightSettingsResponse())
                    // A collector sees the response before this exception, so it must handle both
                    // the value and the error from one run.
                    throw FailedToLoadDiffuserException()
                }
            }
        }
}
