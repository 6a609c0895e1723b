/*
 * Saves a pura auth URL, an Alexa app URL and a state through the repository in one call, then
 * returns an empty response.
 */
package com.daldevio.smarthome.alexa

import com.daldevio.base.utility.UseCase
import unnamed.AlexaRepository

class SaveAuthorizationUseCase(private val alexaRepository: AlexaRepository) :
    UseCase<SaveAuthorizationUseCase.SaveAuthorizationRequestValues,
            SaveAuthorizationUseCase.SaveAuthorizationResponseValues>() {

    class SaveAuthorizationRequestValues(
        val puraAuthUrl: String,
        val alexaAppUrl: String,
        val state: String
    ) : RequestValues

    class SaveAuthorizationResponseValues : ResponseValues

    override fun executeUseCase(requestValues: SaveAuthorizationRequestValues): SaveAuthorizationResponseValues =
        withRequestValues(requestValues, ::saveAuthorization)

    /**
     * All three arguments are Strings passed by position, so their order here must match the
     * repository's saveAuthorization parameters. A swap would compile silently.
     */
    private fun saveAuthorization(requestValues: SaveAuthorizationRequestValues): SaveAuthorizationResponseValues {
        alexaRepository.saveAuthorization(
            requestValues.puraAuthUrl,
            requestValues.alexaAppUrl,
            requestValues.state
        )
        return SaveAuthorizationResponseValues()
    }
}
