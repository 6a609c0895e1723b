/*
 * Removes a diffuser's away-mode location and waits for the device state to confirm the removal.
 * One flow asks the geofencing repository to delete the location. An Rx stream of the home
 * diffuser completes once its away-mode location reads null. The caller gets the delete response
 * only after both have produced a value, and an error if the confirmation does not arrive in time.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.repositories.DeviceStateRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import unnamed.GeofencingRepository

@Factory
class DeleteDiffuserLocationUseCase(
    @ScopeId(name = "userSessionId")
    private val deviceStateRepository: DeviceStateRepository,
    @ScopeId(name = "userSessionId")
    val geofencingRepository: GeofencingRepository
): FlowUseCase<DeleteDiffuserLocationUseCase.DeleteLocationRequest, DeleteDiffuserLocationUseCase.DeleteLocationResponse>() {

    /**
     * This flow is cold, so deleteLocation runs only when the combined flow is collected, and the
     * response is emitted after that call returns.
     */
    private fun executeUpdate(diffuserId: String): Flow<DeleteLocationResponse> = flow {
        geofencingRepository.deleteLocation(diffuserId)
        emit(DeleteLocationResponse())
    }

    // Waits until the diffuser reports no away-mode location, giving up after 20 seconds.
    private fun observeUpdateFlow(diffuserId: String): Flow<HomeDiffuser> = deviceStateRepository.observeHomeDiffuser(diffuserId).filter { !it.isEmpty() }.map { it.get() }
        .filter { it.awayMode.location == null }.take(1)
        .timeout(20, TimeUnit.SECONDS)
        .asFlow()

    override fun executeUseCase(requestValues: DeleteLocationRequest?): Flow<DeleteLocationResponse> {
        // A null request throws when executeUseCase is called, before any flow is built.
        if (requestValues == null) {
            throw NullPointerException("No request values passed to the UseCase")
        }
        val diffuserId = requestValues.diffuserId
        // combine collects both flows at once, so the state observer is already subscribed while
        // the delete runs. The diffuser value is dropped, and a timeout from the observer surfaces
        // as an error in this flow.
        return executeUpdate(diffuserId).combine(observeUpdateFlow(diffuserId)) { deleteResponse, _ -> deleteResponse }
    }

    class DeleteLocationRequest(val diffuserId: String): UseCase.RequestValues
    /**
     * Carries no data and only signals that the deletion was confirmed.
     */
    class DeleteLocationResponse: UseCase.ResponseValues
}
