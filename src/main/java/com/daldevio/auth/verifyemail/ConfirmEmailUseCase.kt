/*
 * Confirms an email address by passing the email, session id and code to the auth repository and
 * emitting the result as a single ConfirmEmailResponse. The work happens inside a cold flow, so
 * nothing runs until the flow is collected.
 */
package com.daldevio.auth.verifyemail

import androidx.compose.runtime.Immutable
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.auth.ConfirmEmailResult
import com.daldevio.datasources.repositories.AuthRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory

/**
 * With Koin's factory scope, each injection gets a new instance.
 */
@Factory
class ConfirmEmailUseCase (
    private val authRepository: AuthRepository
): FlowUseCase<ConfirmEmailUseCase.RequestValues, ConfirmEmailUseCase.ConfirmEmailResponse>() {
    override fun executeUseCase(requestValues: RequestValues?): Flow<ConfirmEmailResponse>  = flow {
        withRequestValues(requestValues) { requestValues ->
            val result = authRepository.confirmEmail(
                email = requestValues.email,
                sessionId = requestValues.sessionId,
                code = requestValues.code
            )

            // A single value is emitted per collection, after the repository call returns.
            emit(ConfirmEmailResponse(result))
        }
    }

    @Immutable
    data class RequestValues(
        val email: String,
        val sessionId: String,
        val code: String
    ): UseCase.RequestValues

    class ConfirmEmailResponse(val result: ConfirmEmailResult): UseCase.ResponseValues
}
