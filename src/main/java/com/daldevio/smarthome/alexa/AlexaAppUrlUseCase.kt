/*
 * Returns the Alexa app URL read from the repository. The incoming request values go to
 * ArgumentValidator.validate and are otherwise ignored.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.UseCase
import unnamed.AlexaRepository
import unnamed.ArgumentValidator

class AlexaAppUrlUseCase(private val alexaRepository: AlexaRepository) :
    UseCase<UseCase.RequestValues, UseCase.ResponseValues>() {

    abstract class AlexaAppUrlRequestValues : RequestValues

    class AlexaAppUrlResponseValues(val alexaAppUrl: String) : ResponseValues

    override fun executeUseCase(values: RequestValues): ResponseValues {
        ArgumentValidator.validate(values)
        // getAlexaAppUrl never reads its argument, so null is passed and the result depends only
        // on the repository.
        return getAlexaAppUrl(null)
    }

    fun getAlexaAppUrl(requestValues: AlexaAppUrlRequestValues?): AlexaAppUrlResponseValues {
        return AlexaAppUrlResponseValues(
            alexaRepository.getAlexaAppUrl()
        )
    }

}
