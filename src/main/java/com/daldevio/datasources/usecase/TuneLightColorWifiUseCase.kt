/*
 * Wires a light-colour request type and an empty LightColorUpdate response into
 * ObserveUpdateUseCase. As in the other Wi-Fi tune use cases, the device state and control
 * repositories are injected from the "userSessionId" scope.
 */
package com.daldevio.datasources.usecase

import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import io.reactivex.functions.Predicate as UpdatePredicate

@Factory
class TuneLightColorWifiUseCase(
    @ScopeId(name = "userSessionId") deviceStateRepository: DeviceStateRepository,
    @ScopeId(name = "userSessionId") private val deviceControlRepository: DeviceControlRepository
) : ObserveUpdateUseCase<TuneLightColorWifiUseCase.LightColorRequestValues, TuneLightColorWifiUseCase.LightColorUpdate>(deviceStateRepository) {
    // LightColorRequestValues has no concrete subtype, so these paths never get a real request.
    override fun executeUpdate(requestValues: LightColorRequestValues): Flow<LightColorUpdate> = flow {
        throw NullPointerException()
    }

    override fun getVerifyUpdatePredicate(requestValues: LightColorRequestValues) = UpdatePredicate<HomeDiffuser> { _: HomeDiffuser ->
        throw NullPointerException()
    }

    /**
     * The protected constructor means requests can only be built through subclasses, and each one
     * passes its deviceId up to DeviceUpdateRequest.
     */
    abstract class LightColorRequestValues protected constructor(deviceId: String) : ObserveUpdateUseCase.DeviceUpdateRequest(deviceId)
    /**
     * Adds no fields of its own beyond DeviceUpdateResponse.
     */
    class LightColorUpdate : ObserveUpdateUseCase.DeviceUpdateResponse()
}
