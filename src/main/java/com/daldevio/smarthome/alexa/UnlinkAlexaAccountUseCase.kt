/*
 * Unlinks the account through the userSessionId-scoped repository inside a cold flow. It emits the
 * single ResponseValues object once unlinkAlexa returns.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.AlexaRepository
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class UnlinkAlexaAccountUseCase(
    @ScopeId(name = "userSessionId") private val alexaRepository: AlexaRepository
) : FlowUseCase<UnlinkAlexaAccountUseCase.RequestValues, UnlinkAlexaAccountUseCase.ResponseValues>() {

    /**
     * The request is never read, so null is accepted. Both value types are objects because they
     * carry no data.
     */
    override fun executeUseCase(requestValues: RequestValues?) = flow {
        alexaRepository.unlinkAlexa()
        emit(ResponseValues)
    }

    object RequestValues : UseCase.RequestValues

    object ResponseValues : UseCase.ResponseValues
}
