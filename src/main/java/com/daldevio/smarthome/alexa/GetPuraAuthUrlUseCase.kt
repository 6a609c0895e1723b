package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.UseCase
import unnamed.AlexaRepository
import unnamed.ArgumentValidator

class GetPuraAuthUrlUseCase(private val alexaRepository: AlexaRepository) :
    UseCase<UseCase.RequestValues, UseCase.ResponseValues>() {

    abstract class GetPuraAuthUrlRequestValues : RequestValues

    class GetPuraAuthUrlResponseValues(val puraAuthUrl: String) : ResponseValues

    /**
     * The values are only validated and never read. The URL comes from the repository, so the
     * typed overload is called with null.
     */
    override fun executeUseCase(values: RequestValues): ResponseValues {
        ArgumentValidator.validate(values)
        return getPuraAuthUrl(null)
    }

    fun getPuraAuthUrl(requestValues: GetPuraAuthUrlRequestValues?): GetPuraAuthUrlResponseValues {
        return GetPuraAuthUrlResponseValues(
            alexaRepository.getPuraAuthUrl()
        )
    }

}
