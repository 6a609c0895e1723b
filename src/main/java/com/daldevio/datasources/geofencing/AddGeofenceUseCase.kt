/*
 * Koin factory use case that takes a geofencing repository resolved from the user-session scope
 * and a location manager, and returns its result as a cold flow built in executeUseCase.
 */
package com.daldevio.datasources.geofencing

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.location.LocationManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import unnamed.GeofencingRepository

@Factory
class AddGeofenceUseCase(
    @ScopeId(name = "userSessionId") val geofencingRepository: GeofencingRepository,
    private val locationManager: LocationManager,
) : FlowUseCase<AddGeofenceUseCase.RequestValues, UseCase.ResponseValues>() {

    /**
     * RequestValues is abstract and has no members, so a caller must pass an instance of a
     * subclass.
     */
    abstract class RequestValues : UseCase.RequestValues

    override fun executeUseCase(requestValues: RequestValues?): Flow<UseCase.ResponseValues> = flow {
        withRequestValues(requestValues) {
            throw NullPointerException()
        }
    }

}
