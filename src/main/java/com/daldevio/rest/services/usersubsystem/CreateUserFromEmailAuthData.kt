/*
 * Holds the session ID and code that authorize creating a user from an email.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.SerializedName

data class CreateUserFromEmailAuthData(
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("code") val code: String
)
