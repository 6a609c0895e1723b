/*
 * Turns geofencing on or off for one diffuser, then confirms the change from device state.
 * executeUseCase combines two flows: one writes the new state through the geofencing repository,
 * starts the location refresher and emits one response, and the other watches the home diffuser
 * until its away mode matches the request. combine waits for a value from each side, so the
 * response is emitted only after the write has run and a matching state has been seen.
 */
package com.daldevio.datasources.geofencing

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.location.LocationManager
import com.daldevio.datasources.repositories.DeviceStateRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import unnamed.GeofencingRepository
import java.util.concurrent.TimeUnit

@Factory
class ChangeGeofencingStateUseCase(
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository,
    @ScopeId(name = "userSessionId") val geofencingRepository: GeofencingRepository,
    val locationManager: LocationManager,
) : FlowUseCase<ChangeGeofencingStateUseCase.RequestValues, ChangeGeofencingStateUseCase.ResponseValues>() {

    data class RequestValues(
        val diffuserId: String,
        val isGeofencingEnabled: Boolean,
        val location: DiffuserLocation?,
    ) : UseCase.RequestValues

    class ResponseValues : UseCase.ResponseValues

    private fun executeUpdate(requestValues: RequestValues): Flow<ResponseValues> = flow {
        withRequestValues(requestValues) {
            geofencingRepository.setGeofencingState(diffuserId = it.diffuserId,
                isEnabled = it.isGeofencingEnabled,
                location = it.location)
            locationManager.startLocationRefresher()
            emit(ResponseValues())
        }
    }

    /**
     * Drops empty values and keeps the first diffuser state that matches the request, and take(1)
     * then completes the stream. If no matching state arrives within 20 seconds, the stream ends
     * with a timeout error instead.
     */
    private fun observeUpdateFlow(requestValues: RequestValues): Flow<HomeDiffuser> =
        deviceStateRepository
            .observeHomeDiffuser(requestValues.diffuserId)
            .filter { !it.isEmpty() }
            .map { it.get() as HomeDiffuser }
            .filter { isMatchingUpdate(requestValues, it) }
            .take(1)
            .timeout(20L, TimeUnit.SECONDS)
            .asFlow()

    /**
     * A state matches when the away mode's active flag equals the requested flag and its
     * coordinates equal the requested ones. Both sides go through nullable chains, so a request
     * with a null location matches only a state whose coordinates are also null.
     */
    private fun isMatchingUpdate(
        requestValues: RequestValues,
        diffuserEntity: HomeDiffuser,
    ): Boolean {
        if (diffuserEntity.awayMode.isActive != requestValues.isGeofencingEnabled) {
            return false
        }
        val expectedLocation = requestValues.location?.coordinates
        val actualLocation = diffuserEntity.awayMode.location?.coordinates
        if (expectedLocation != actualLocation) {
            return false
        }
        if (requestValues.location?.radius !== diffuserEntity.awayMode.location?.radius) {
            return false
        }
        return true
    }

    /**
     * A null request throws as soon as executeUseCase is called, not when the flow is collected.
     * The combine lambda returns the write side's response and ignores the diffuser state.
     */
    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValues>  = requestValues?.let {
        executeUpdate(requestValues).combine(observeUpdateFlow(requestValues)) { rVal,
                                                                                 _ ->
            return@combine rVal
        }
    } ?: throw NullPointerException("No request values passed to the UseCase")
}
