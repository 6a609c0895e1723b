/*
 * Maps confirm-email failure reasons to the message strings the server sends.
 */
package com.daldevio.rest.exception

enum class ConfirmEmailResponseErrorType(val serializedName: String) {
    INVALID_CODE("invalidCode"),
    INVALID_SESSION("invalidSession")
}
