/*
 * Turns a single repository lookup of the current user's account setup status into a cold Flow for
 * the FlowUseCase base. RequestValues carries no data, and ResponseValues wraps the resulting
 * status for the caller.
 */
package com.daldevio.auth.entry

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.auth.AccountSetupStatus
import com.daldevio.datasources.repositories.AuthRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory

/**
 * UseCase to check the account setup status of the current user.
 * Emits the AccountSetupStatus wrapped in ResponseValues.
 */
@Factory
class CheckAccountSetupStatusUseCase(
    private val authRepository: AuthRepository
) : FlowUseCase<
    CheckAccountSetupStatusUseCase.RequestValues,
    CheckAccountSetupStatusUseCase.ResponseValues
>() {

    data object RequestValues : UseCase.RequestValues

    data class ResponseValues(
        val setupStatus: AccountSetupStatus
    ) : UseCase.ResponseValues

    // requestValues is never read, so passing null or RequestValues gives the same result.
    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValues> {
        // The repository is queried each time the flow is collected, not when executeUseCase is
        // called. The flow emits exactly one value and then completes. An exception from the
        // repository reaches the collector.
        return flow {
            val setupStatus = authRepository.verifyAccountSetupStatus()
            emit(ResponseValues(setupStatus))
        }
    }
}
