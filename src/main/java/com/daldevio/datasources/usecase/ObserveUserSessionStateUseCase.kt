/*
 * Exposes the user session state from UserSessionManager as a flow of SessionStateResponse
 * wrappers.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.usersession.UserSessionManager
import com.daldevio.usersession.UserSessionState
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.koin.core.annotation.Factory

@ExperimentalCoroutinesApi
@Factory
class ObserveUserSessionStateUseCase(private val userSessionManager: UserSessionManager) :
    FlowUseCase<ObserveUserSessionStateUseCase.SessionStateRequest, ObserveUserSessionStateUseCase.SessionStateResponse>() {

    /**
     * requestValues is ignored, so null or any subclass behaves the same.
     */
    override fun executeUseCase(requestValues: SessionStateRequest?): Flow<SessionStateResponse> {
        // distinctUntilChanged drops a state equal to the one just emitted, so a repeated
        // identical state reaches subscribers only once.
        return userSessionManager.observeUserSessionState()
            .distinctUntilChanged()
            .map { SessionStateResponse(it) }
    }

    abstract class SessionStateRequest : UseCase.RequestValues

    class SessionStateResponse(val state: UserSessionState) : UseCase.ResponseValues
}
