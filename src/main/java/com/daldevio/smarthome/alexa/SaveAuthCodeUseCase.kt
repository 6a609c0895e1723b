/*
 * Stores a pura auth code through the repository, together with the state it is to be validated
 * against, and returns an empty response.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.UseCase
import unnamed.AlexaRepository

class SaveAuthCodeUseCase(private val alexaRepository: AlexaRepository) :
    UseCase<SaveAuthCodeUseCase.SaveAuthCodeRequestValues,
            SaveAuthCodeUseCase.SaveAuthCodeResponseValues>() {

    class SaveAuthCodeRequestValues(val puraAuthCode: String, val stateToValidate: String) :
        RequestValues

    class SaveAuthCodeResponseValues : ResponseValues

    override fun executeUseCase(requestValues: SaveAuthCodeRequestValues): SaveAuthCodeResponseValues =
        withRequestValues(requestValues, ::storeAuthCode)

    /**
     * The response carries nothing, so returning normally is the only success signal to the
     * caller.
     */
    private fun storeAuthCode(requestValues: SaveAuthCodeRequestValues): SaveAuthCodeResponseValues {
        alexaRepository.storeAuthCode(requestValues.puraAuthCode, requestValues.stateToValidate)
        return SaveAuthCodeResponseValues()
    }
}
