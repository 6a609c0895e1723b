/*
 * Merges the repository's connection-state flow and data-fetch-state flow into one stream of
 * paired statuses. Nothing is emitted until both sources have produced a value. After that, a
 * change on either side emits a new pair with the latest value of the other.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.datasources.utility.DiffuserDataFetchStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class ObserveDiffuserFetchAndConnectionStatusUseCase(
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository

    ) : FlowUseCase<ObserveDiffuserFetchAndConnectionStatusUseCase.DiffuserStatusRequestValues, ObserveDiffuserFetchAndConnectionStatusUseCase.DiffuserStatusResponse>() {

    /**
     * requestValues is never read, so passing null is accepted.
     */
    override fun executeUseCase(requestValues: DiffuserStatusRequestValues?): Flow<DiffuserStatusResponse> {
        return deviceStateRepository.observeConnectionState().combine(
            deviceStateRepository.observeDataFetchState()
        ) { connectionStatus, fetchStatus ->
            DiffuserStatusResponse(connectionStatus, fetchStatus)
        }
    }

    /**
     * Being abstract, this class can only be supplied through a subclass.
     */
    abstract class DiffuserStatusRequestValues : UseCase.RequestValues
    class DiffuserStatusResponse(val observerConnectionStatus: DeviceStateObserverConnectionStatus, val diffusersFetchStatus: DiffuserDataFetchStatus) : UseCase.ResponseValues
}
