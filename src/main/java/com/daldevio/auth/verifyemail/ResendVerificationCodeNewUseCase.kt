/*
 * Resends the verification email through the auth repository and emits the new session id as a
 * cold flow, so each collection repeats the call. Only an EmailConfirmationNeeded result counts as
 * success. Any other result ends the flow with InvalidVerificationStateException, and nothing is
 * emitted.
 */
package com.daldevio.auth.verifyemail

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.repositories.AuthRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory

@Factory
class ResendVerificationCodeNewUseCase(private val authRepository: AuthRepository) : FlowUseCase<ResendVerificationCodeNewUseCase.RequestValues, ResendVerificationCodeNewUseCase.ResendResponseValues>() {
    override fun executeUseCase(
        requestValues: RequestValues?
    ): Flow<ResendResponseValues> = flow {
        withRequestValues(requestValues) {
            val resendResult = authRepository.verifyEmailAccount(it.email)

            // The negated type check smart-casts resendResult below, which is what makes sessionId
            // readable.
            if (resendResult !is VerifyEmailAccountResult.EmailConfirmationNeeded)
                throw InvalidVerificationStateException(it.email)

            emit(ResendResponseValues(resendResult.sessionId))
        }
    }

    data class RequestValues(val email: String): UseCase.RequestValues
    class ResendResponseValues(val sessionId: String): UseCase.ResponseValues
}
