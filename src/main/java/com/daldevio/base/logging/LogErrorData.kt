/*
 * Serializable error record whose fields are written under snake_case names; the message and cause
 * may be null.
 */
package com.daldevio.base.logging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LogErrorData(
    @SerialName("error_type")
    val errorType: String,
    @SerialName("error_message")
    val errorMessage: String?,
    @SerialName("error_cause")
    val errorCause: String?
)
