/*
 * Turns a failed confirm-email response into a ConfirmEmailResponseError by decoding its error
 * body with httpClient. A 403 is split by its message string, and a 404 maps to InvalidSession.
 * Every other case becomes HttpError: other codes, a missing body, or a decoding exception, using
 * a fallback message where needed.
 */
package com.daldevio.rest.exception

import timber.log.Timber
import retrofit2.Response

class RetrofitConfirmEmailError(
    response: Response<*>
) : BaseRetrofitHttpException(response) {

    override fun parseError(response: Response<*>): RequestError {
        return try {
            val errorBody = response.errorBody()
            if (errorBody != null) {
                val errorResponse = httpClient.convert<ErrorResponseEntity>(ErrorResponseEntity::class.java, errorBody)
                // This statusCode comes from the JSON body, not the HTTP status line. A null
                // result, or an absent field read as 0, falls to the else branch.
                when (errorResponse?.statusCode) {
                    403 -> {
                        // The !! cannot fail here, because a null errorResponse gives a null
                        // statusCode, which never matches 403.
                        val serializedMessage = errorResponse!!.message
                        return when (serializedMessage) {
                            ConfirmEmailResponseErrorType.INVALID_SESSION.serializedName ->
                                ConfirmEmailResponseError.InvalidSession(serializedMessage)
                            ConfirmEmailResponseErrorType.INVALID_CODE.serializedName ->
                                ConfirmEmailResponseError.InvalidCode(serializedMessage)
                            else -> ConfirmEmailResponseError.HttpError(errorResponse)
                        }
                    }
                    404 -> ConfirmEmailResponseError.InvalidSession(message)
                    else -> ConfirmEmailResponseError.HttpError(
                        errorResponse ?: ErrorResponseEntity().apply { message = "Unknown error" }
                    )
                }
            } else {
                val errorResponse = ErrorResponseEntity()
                errorResponse.message = "Unknown error"
                ConfirmEmailResponseError.HttpError(errorResponse)
            }
        } catch (e: Exception) {
            // Decoding failures such as malformed JSON are logged and returned as HttpError
            // instead of propagating.
            Timber.d(e, "Confirm email response parsing error")
            val errorResponse = ErrorResponseEntity()
            errorResponse.message = "Unknown error: ${e.message}"
            ConfirmEmailResponseError.HttpError(errorResponse)
        }
    }
}
