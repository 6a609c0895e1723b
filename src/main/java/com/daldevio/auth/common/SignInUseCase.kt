/*
 * Signs a user in by passing the email and password from the request credentials to the auth
 * repository. The resulting auth event is emitted, wrapped in a response, from a flow.
 */
package com.daldevio.auth.common

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.auth.AuthEvent
import com.daldevio.datasources.repositories.AuthRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory

import unnamed.SignInCredentials

@Factory
class SignInUseCase(private val authRepository: AuthRepository) :
    FlowUseCase<
            SignInUseCase.SignInRequestValues,
            SignInUseCase.SignInResponseValues>() {

    class SignInRequestValues(
        val signInData: SignInCredentials
    ) : UseCase.RequestValues

    class SignInResponseValues(val authEvent: AuthEvent) : UseCase.ResponseValues

    /**
     * Nothing here runs until the flow is collected, because the flow builder is cold.
     */
    override fun executeUseCase(requestValues: SignInRequestValues?): Flow<SignInResponseValues> = flow {
        withRequestValues(requestValues) { values ->
            val event = authRepository.signIn(values.signInData.email, values.signInData.password)
            emit(SignInResponseValues(event))
        }
    }
}
