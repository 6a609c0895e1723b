/*
 * Confirm-email failures: two server-reported reasons that carry their message string, and a
 * fallback that wraps the parsed error entity and exposes its message.
 */
package com.daldevio.rest.exception

sealed class ConfirmEmailResponseError : RequestError {
    abstract val message: String

    data class InvalidSession(
        override val message: String
    ) : ConfirmEmailResponseError()

    data class InvalidCode(
        override val message: String
    ) : ConfirmEmailResponseError()

    data class HttpError(
        val errorResponseEntity: ErrorResponseEntity
    ): ConfirmEmailResponseError() {
        override val message: String = errorResponseEntity.message
    }
}
