/*
 * Links an account with the Alexa skill by passing two auth codes, two redirect URIs and a state
 * to the repository's linkAccount. The flow then emits one empty response, so its arrival is the
 * only success signal.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import unnamed.AlexaRepository
import unnamed.Flow3
import unnamed.flow

class AlexaAccountLinkUseCase(private val alexaRepository: AlexaRepository) :
    FlowUseCase<AlexaAccountLinkUseCase.AlexaAccountLinkRequestValues, AlexaAccountLinkUseCase.AlexaAccountLinkResponseValues>() {

    class AlexaAccountLinkRequestValues(
        val puraAuthCode: String,
        val alexaAuthCode: String,
        val stateToValidate: String,
        val alexaRedirectURI: String,
        val puraRedirectURI: String
    ) : UseCase.RequestValues

    class AlexaAccountLinkResponseValues : UseCase.ResponseValues

    override fun executeUseCase(requestValues: AlexaAccountLinkRequestValues): Flow3<AlexaAccountLinkResponseValues> =
        flow {
            // The repository takes the state last, after both redirect URIs, not in the request's
            // field order. All five are Strings, so a reordering would still compile.
            withRequestValues(requestValues) { requestValues ->
                alexaRepository.linkAccount(
                    requestValues.puraAuthCode,
                    requestValues.alexaAuthCode,
                    requestValues.alexaRedirectURI,
                    requestValues.puraRedirectURI,
                    requestValues.stateToValidate
                )

                emit(AlexaAccountLinkResponseValues())
            }
        }
}
