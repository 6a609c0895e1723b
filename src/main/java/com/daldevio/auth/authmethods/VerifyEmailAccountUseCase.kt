/*
 * Asks AuthRepository to verify the account behind an email and emits the VerifyAccountResult from
 * a cold flow. Nothing runs until the flow is collected.
 */
package com.daldevio.auth.authmethods

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.auth.VerifyAccountResult
import com.daldevio.datasources.repositories.AuthRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory

@Factory
class VerifyEmailAccountUseCase(
    private val authRepository: AuthRepository
) : FlowUseCase<VerifyEmailAccountUseCase.RequestValues, VerifyEmailAccountUseCase.ResponseValues>() {
    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValues> =
        flow {
            withRequestValues(requestValues) {
                // The repository call runs inside the flow builder, so any exception it throws
                // reaches the collector rather than the caller of executeUseCase.
                val result = authRepository
                    .verifyEmailAccount(it.email)
                emit(ResponseValues(result))
            }
        }

    data class RequestValues(val email: String) : UseCase.RequestValues

    data class ResponseValues(val verifyAccountResult: VerifyAccountResult) : UseCase.ResponseValues
}
