/*
 * Asks the auth repository to start a password reset for the given email and delivers the
 * resulting event as one emission of a cold flow.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.auth.ForgotPasswordEvent
import com.daldevio.datasources.repositories.AuthRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory

@Factory
class ForgotPasswordUseCase(private val authRepository: AuthRepository) : FlowUseCase<ForgotPasswordUseCase.ForgotPasswordInput, ForgotPasswordUseCase.ForgotPasswordOutput>() {

    class ForgotPasswordInput(
        val email: String
    ) : UseCase.RequestValues

    class ForgotPasswordOutput(
        val forgotPasswordEvent: ForgotPasswordEvent
    ) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: ForgotPasswordInput?): Flow<ForgotPasswordOutput> {
        // Nothing runs until the flow is collected, and each new collection calls forgotPassword
        // again and emits one more output.
        return flow {
            withRequestValues(requestValues) {
                val event = authRepository.forgotPassword(it.email)
                emit(ForgotPasswordOutput(event))
            }
        }
    }
}
