package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.UseCase
import unnamed.AlexaRepository
import unnamed.ArgumentValidator

class GetPuraAuthCodeUseCase(private val alexaRepository: AlexaRepository) :
    UseCase<UseCase.RequestValues, UseCase.ResponseValues>() {

    abstract class GetPuraAuthCodeRequestValues : RequestValues

    class GetPuraAuthCodeResponseValues(val puraAuthCode: String) : ResponseValues

    /**
     * The values are only validated and never read. The code comes from the repository, so the
     * typed overload is called with null.
     */
    override fun executeUseCase(values: RequestValues): ResponseValues {
        ArgumentValidator.validate(values)
        return getPuraAuthCode(null)
    }

    fun getPuraAuthCode(requestValues: GetPuraAuthCodeRequestValues?): GetPuraAuthCodeResponseValues {
        return GetPuraAuthCodeResponseValues(
            alexaRepository.getPuraAuthCode()
        )
    }

}
