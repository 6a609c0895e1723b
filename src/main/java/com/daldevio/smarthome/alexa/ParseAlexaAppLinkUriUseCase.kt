/*
 * Reads an app-link URI's query parameters and either returns the code paired with its state or
 * throws. The result is computed synchronously, with no repository and no shared state. A code
 * takes precedence over an error, so a URI carrying both code and error is treated as success.
 */
package com.daldevio.smarthome.alexa

import android.net.Uri
import com.daldevio.base.utility.UseCase
import org.koin.core.annotation.Factory

@Factory
class ParseAlexaAppLinkUriUseCase :
    UseCase<ParseAlexaAppLinkUriUseCase.RequestValues, ParseAlexaAppLinkUriUseCase.ResponseValues>() {

    override fun executeUseCase(requestValues: RequestValues?): ResponseValues =
        withRequestValues(requestValues) { request ->
            val authCode = request.appLinkUri.getQueryParameter("code")
            val error = request.appLinkUri.getQueryParameter("error")
            when {
                authCode != null -> {
                    // A code without a state is rejected rather than returned with a missing
                    // state.
                    val state = request.appLinkUri.getQueryParameter("state")
                        ?: throw IllegalArgumentException("Missing state in uri: ${request.appLinkUri}")
                    ResponseValues(AlexaSkillCodeResponse(authCode, state))
                }
                error != null -> {
                    val description = request.appLinkUri.getQueryParameter("error_description")
                    // The description may be null; it is passed to AlexaSkillException.create
                    // unchanged.
                    throw AlexaSkillException.create(error, description)
                }
                else -> {
                    // Reached when the URI has neither a code nor an error parameter, for example
                    // a link with no query string.
                    throw IllegalArgumentException("Invalid response from Alexa: ${request.appLinkUri}")
                }
            }
        }

    class RequestValues(val appLinkUri: Uri) : UseCase.RequestValues

    class ResponseValues(val alexaSkillCodeResponse: AlexaSkillCodeResponse) : UseCase.ResponseValues
}
