/*
 * Returns the pura auth code the repository has saved, wrapped in a response.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.AlexaRepository
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

/**
 * Koin builds a new instance per injection and takes the repository from the scope with id
 * userSessionId.
 */
@Factory
class GetPuraAuthCodeUseCase(
    @ScopeId(name = "userSessionId") private val alexaRepository: AlexaRepository
) : UseCase<GetPuraAuthCodeUseCase.RequestValues, GetPuraAuthCodeUseCase.ResponseValues>() {

    class RequestValues : UseCase.RequestValues

    class ResponseValues(val puraAuthCode: String) : UseCase.ResponseValues

    /**
     * No request values are read. The code comes from the repository.
     */
    override fun executeUseCase(requestValues: RequestValues?): ResponseValues {
        // The !! throws NullPointerException when nothing has been saved.
        return ResponseValues(
            alexaRepository.getSavedPuraAuthCode()!!
        )
    }

}
