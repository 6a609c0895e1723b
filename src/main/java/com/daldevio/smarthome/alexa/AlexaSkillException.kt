/*
 * Base type for Alexa skill errors. The message embeds both the code and the description, and the
 * companion's create picks the concrete subtype from the error code string.
 */
package com.daldevio.smarthome.alexa

abstract class AlexaSkillException(errorCode: String, errorDescription: String?) :
    Exception("Alexa skill exception: code=$errorCode; description=$errorDescription") {

    companion object {
        /**
         * server_error or temporarily_unavailable give AlexaServerErrorException, and
         * access_denied gives AccessDeniedException. Any other string, including the remaining
         * constants below or an unknown code, falls to UnableToConnectToAlexaException. For
         * example, create("invalid_grant", null) yields UnableToConnectToAlexaException with the
         * message "...code=invalid_grant; description=null".
         */
        fun create(errorCode: String, errorDescription: String?): AlexaSkillException = when (errorCode) {
            ALEXA_EXCEPTION_SERVER_ERROR, ALEXA_EXCEPTION_TEMPORARILY_UNAVAILABLE ->
                AlexaServerErrorException(errorCode, errorDescription)
            ALEXA_EXCEPTION_ACCESS_DENIED -> AccessDeniedException(errorCode, errorDescription)
            else -> UnableToConnectToAlexaException(errorCode, errorDescription)
        }

        /**
         * Matching is exact and case-sensitive; only three of these codes appear in create's
         * branches.
         */
        const val ALEXA_EXCEPTION_ACCESS_DENIED = "access_denied"
        const val ALEXA_EXCEPTION_INVALID_CLIENT = "invalid_client"
        const val ALEXA_EXCEPTION_INVALID_GRANT = "invalid_grant"
        const val ALEXA_EXCEPTION_INVALID_REQUEST = "invalid_request"
        const val ALEXA_EXCEPTION_INVALID_SCOPE = "invalid_scope"
        const val ALEXA_EXCEPTION_SERVER_ERROR = "server_error"
        const val ALEXA_EXCEPTION_TEMPORARILY_UNAVAILABLE = "temporarily_unavailable"
        const val ALEXA_EXCEPTION_UNAUTHORIZED_CLIENT = "unauthorized_client"
        const val ALEXA_EXCEPTION_UNSUPPORTED_GRANT_TYPE = "unsupported_grant_type"
        const val ALEXA_EXCEPTION_UNSUPPORTED_RESPONSE_TYPE = "unsupported_response_type"
    }
}
