/*
 * Completes a forgot-password reset by passing the email, new password and verification code to
 * the auth repository, then emits the ForgotPasswordEvent it returns, once per collection.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.auth.ForgotPasswordEvent
import com.daldevio.datasources.repositories.AuthRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory

/**
 * Unlike the device use cases, the repository is injected without the userSessionId scope id, so
 * Koin resolves it without that scope.
 */
@Factory
class ConfirmForgotPasswordUseCase(
    private val authRepository: AuthRepository
) : FlowUseCase<ConfirmForgotPasswordUseCase.ConfirmForgotPasswordParams, ConfirmForgotPasswordUseCase.ConfirmForgotPasswordResult>() {

    override fun executeUseCase(requestValues: ConfirmForgotPasswordParams?): Flow<ConfirmForgotPasswordResult> = flow {
        withRequestValues(requestValues) {
            // The arguments go in the order email, new password, then code, and the returned event
            // is emitted unchanged.
            val event = authRepository.confirmForgotPassword(it.email, it.newPassword, it.verificationCode)
            emit(ConfirmForgotPasswordResult(event))
        }
    }

    class ConfirmForgotPasswordParams(val email: String, val newPassword: String, val verificationCode: String) : UseCase.RequestValues
    class ConfirmForgotPasswordResult(val event: ForgotPasswordEvent) : UseCase.ResponseValues
}
