/*
 * Declares a flow use case that takes an abstract request type and resolves the geofencing
 * repository from the "userSessionId" scope. Its flow emits no response, since the block given to
 * withRequestValues only throws.
 */
package com.daldevio.datasources.geofencing

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import unnamed.GeofencingRepository

@Factory
class RemoveGeofenceUseCase(
    @ScopeId(name = "userSessionId") private val geofencingRepository: GeofencingRepository,
) : FlowUseCase<RemoveGeofenceUseCase.RemoveGeofenceRequest, UseCase.ResponseValues>() {

    override fun executeUseCase(requestValues: RemoveGeofenceRequest?): Flow<UseCase.ResponseValues> = flow {
        withRequestValues(requestValues) {
            // No request type is implemented, so this always fails.
            throw NullPointerException()
        }
    }

    /**
     * Abstract, so any non-null request must be an instance of a subclass.
     */
    abstract class RemoveGeofenceRequest : UseCase.RequestValues
}
