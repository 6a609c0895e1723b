/*
 * Returns the pura auth URL the repository has saved, wrapped in a response.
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
class GetPuraAuthUrlUseCase(
    @ScopeId(name = "userSessionId") private val alexaRepository: AlexaRepository
) : UseCase<GetPuraAuthUrlUseCase.RequestValues, GetPuraAuthUrlUseCase.ResponseValues>() {

    class RequestValues : UseCase.RequestValues

    class ResponseValues(val puraAuthUrl: String) : UseCase.ResponseValues

    /**
     * No request values are read. The URL comes from the repository.
     */
    override fun executeUseCase(requestValues: RequestValues?): ResponseValues {
        // The !! throws NullPointerException when no URL has been saved.
        return ResponseValues(
            alexaRepository.getSavedPuraAuthUrl()!!
        )
    }

}
