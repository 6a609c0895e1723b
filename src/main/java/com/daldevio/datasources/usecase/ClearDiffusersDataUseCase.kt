/*
 * Clears the diffuser state held by the session-scoped device state repository and returns an
 * empty result once clearData has returned.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceStateRepository
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class ClearDiffusersDataUseCase(
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository
): UseCase<ClearDiffusersDataUseCase.ClearDiffusersParams, ClearDiffusersDataUseCase.ClearDiffusersResult>() {

    /**
     * This runs directly rather than as a flow, so the caller waits until clearData completes
     * before it gets the result.
     */
    override fun executeUseCase(requestValues: ClearDiffusersParams?): ClearDiffusersResult {
        deviceStateRepository.clearData()
        return ClearDiffusersResult()
    }

    class ClearDiffusersParams: UseCase.RequestValues

    class ClearDiffusersResult: UseCase.ResponseValues
}
