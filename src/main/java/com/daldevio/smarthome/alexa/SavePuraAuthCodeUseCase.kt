/*
 * Passes an auth code, and the state it is to be validated against, to the repository resolved
 * from the userSessionId scope. The call is synchronous and ends with an empty response.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.AlexaRepository
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class SavePuraAuthCodeUseCase(
    @ScopeId(name = "userSessionId") private val alexaRepository: AlexaRepository
) : UseCase<SavePuraAuthCodeUseCase.RequestValues, SavePuraAuthCodeUseCase.ResponseValues>() {

    override fun executeUseCase(requestValues: RequestValues?): ResponseValues = withRequestValues(requestValues) { request ->
        alexaRepository.savePuraAuthCode(request.puraAuthCode, request.stateToValidate)
        // Reached only if savePuraAuthCode returns without throwing.
        ResponseValues()
    }

    class RequestValues(
        val puraAuthCode: String,
        val stateToValidate: String
    ) : UseCase.RequestValues

    class ResponseValues() : UseCase.ResponseValues
}
