/*
 * Ends the current user session through UserSessionManager when the flow is collected, then emits
 * an empty response to signal completion; the request value is never read.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.usersession.UserSessionManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory

@Factory
class SignOutUseCase(
    private val userSessionManager: UserSessionManager
) : FlowUseCase<SignOutUseCase.SignOutRequest, SignOutUseCase.SignOutResponse>() {

    override fun executeUseCase(
        requestValues: SignOutRequest?
    ): Flow<SignOutResponse> = flow {
        // Sign-out runs before the emit, so if it throws, no response is emitted.
        userSessionManager.signOut()
        emit(SignOutResponse())
    }

    abstract class SignOutRequest : UseCase.RequestValues

    class SignOutResponse : UseCase.ResponseValues
}
