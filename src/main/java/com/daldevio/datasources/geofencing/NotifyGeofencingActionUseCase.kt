/*
 * Sends a geofence transition's action and a set of device ids to the repository in one call, then
 * emits one empty response. Nothing is sent until the returned flow is collected.
 */
package com.daldevio.datasources.geofencing

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import unnamed.GeofencingRepository

/**
 * Koin builds a new instance for each injection, and the repository comes from the "userSessionId"
 * scope.
 */
@Factory
class NotifyGeofencingActionUseCase(
    @ScopeId(name = "userSessionId") private val geofencingRepository: GeofencingRepository,
) : FlowUseCase<NotifyGeofencingActionUseCase.NotifyGeofencingActionRequest, NotifyGeofencingActionUseCase.NotifyGeofencingActionResponse>() {
    override fun executeUseCase(requestValues: NotifyGeofencingActionRequest?) =
        flow<NotifyGeofencingActionResponse> {
            withRequestValues(requestValues) {
                // If this suspending call throws, the flow ends with that exception and no
                // response is emitted.
                geofencingRepository.sendGeofencingAction(
                    it.transitionEnum.action,
                    it.deviceIds
                )
                emit(NotifyGeofencingActionResponse())
            }
        }

    /**
     * @param transitionEnum    the geofence transition to report.
     * @param deviceIds         the ids of the devices the transition applies to.
     */
    class NotifyGeofencingActionRequest(
        val transitionEnum: GeofenceTransitionEnum,
        val deviceIds: Set<String>
    ) : UseCase.RequestValues

    class NotifyGeofencingActionResponse : UseCase.ResponseValues
}
