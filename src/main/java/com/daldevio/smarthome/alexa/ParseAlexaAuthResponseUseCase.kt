/*
 * Turns the app-link Uri that Alexa returns into either a code-and-state result or an exception.
 * The query's code parameter wins over error. A code without a state, or a Uri with neither code
 * nor error, throws IllegalArgumentException.
 */
package com.daldevio.smarthome.alexa

import android.net.Uri
import com.daldevio.base.utility.UseCase
import unnamed.AlexaSkillCodeResponse

class ParseAlexaAuthResponseUseCase :
    UseCase<ParseAlexaAuthResponseUseCase.ParseAlexaAuthResponseRequestValues,
            ParseAlexaAuthResponseUseCase.ParseAlexaAuthResponseResponseValues>() {

    class ParseAlexaAuthResponseRequestValues(val appLinkUri: Uri) : RequestValues

    class ParseAlexaAuthResponseResponseValues(val alexaSkillCodeResponse: AlexaSkillCodeResponse) :
        ResponseValues

    override fun executeUseCase(requestValues: ParseAlexaAuthResponseRequestValues): ParseAlexaAuthResponseResponseValues =
        withRequestValues(requestValues, ::parseAlexaSkillCodeResponse)

    private fun parseAlexaSkillCodeResponse(requestValues: ParseAlexaAuthResponseRequestValues): ParseAlexaAuthResponseResponseValues =
        with(requestValues.appLinkUri) {
            val code = getQueryParameter("code")
            val error = getQueryParameter("error")

            // Example: ?code=c1&state=s1 gives AlexaSkillCodeResponse(c1, s1). ?error=e1 with no
            // error_description calls AlexaSkillException.create(e1, null), since
            // getQueryParameter returns null for absent keys.
            when {
                code != null -> ParseAlexaAuthResponseResponseValues(
                    AlexaSkillCodeResponse(
                        code,
                        getQueryParameter("state")
                            ?: throw IllegalArgumentException("Missing state in uri: $this")
                    )
                )
                error != null -> throw AlexaSkillException.create(
                    error,
                    getQueryParameter("error_description")
                )
                else -> throw IllegalArgumentException("Invalid response from Alexa: $this")
            }
        }
}
