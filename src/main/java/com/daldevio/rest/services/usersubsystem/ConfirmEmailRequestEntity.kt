/*
 * Request body that pairs a session ID and code with the email being confirmed, each sent under a
 * matching JSON key.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.SerializedName

data class ConfirmEmailRequestEntity(
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("code") val code: String,
    @SerializedName("email") val email: String
)
