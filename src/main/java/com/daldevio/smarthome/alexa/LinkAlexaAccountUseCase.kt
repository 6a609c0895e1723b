/*
 * Links the two accounts by handing both authorization codes, both redirect URIs and the state
 * string to the repository resolved from the userSessionId scope. The work runs inside a cold
 * flow, so nothing happens until the flow is collected.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.AlexaRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class LinkAlexaAccountUseCase(
    @ScopeId(name = "userSessionId") private val alexaRepository: AlexaRepository
) : FlowUseCase<LinkAlexaAccountUseCase.RequestValues, LinkAlexaAccountUseCase.ResponseValues>() {

    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValues> {
        return flow {
            // The repository takes the Alexa redirect URI before the Pura one, which is not the
            // RequestValues constructor order, so keep the argument positions aligned when
            // changing either signature.
            withRequestValues(requestValues) { request ->
                alexaRepository.linkAlexa(
                    request.puraAuthCode, request.alexaAuthCode, request.alexaRedirectURI, request.puraRedirectURI, request.stateToValidate
                )
                // Emitted only after linkAlexa returns, so a collector can read the single
                // emission as success. An exception from the repository ends the flow instead.
                emit(ResponseValues())
            }
        }
    }

    class RequestValues(
        val puraAuthCode: String,
        val alexaAuthCode: String,
        val stateToValidate: String,
        val alexaRedirectURI: String,
        val puraRedirectURI: String
    ) : UseCase.RequestValues

    class ResponseValues() : UseCase.ResponseValues
}
