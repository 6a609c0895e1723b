/*
 * Asks the session-scoped geofencing repository to remove all geofences, then emits one empty
 * Response to signal completion.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import unnamed.GeofencingRepository

@Factory
class RemoveAllGeofencesUseCase (
    @ScopeId(name = "userSessionId")
    private val geofencingRepository: GeofencingRepository
):FlowUseCase<RemoveAllGeofencesUseCase.Request, RemoveAllGeofencesUseCase.Response>(){
    /**
     * Request is abstract and has no members, so callers can pass only null or a subclass, and
     * executeUseCase never reads it.
     */
    abstract class Request:UseCase.RequestValues

    override fun executeUseCase(requestValues: Request?): Flow<Response> = flow {
        geofencingRepository.removeAllGeofences()
        // An exception from removeAllGeofences ends the flow before this emit.
        emit(Response())
    }
    class Response():UseCase.ResponseValues
}
