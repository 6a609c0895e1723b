/*
 * Request body for creating a user from an email. It nests the session and code as
 * authorizationData beside the email and password.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.SerializedName

/**
 * Only the first and last names may be null.
 */
data class CreateUserFromEmailRequestEntity(
    @SerializedName("authorizationData") val authorizationData: CreateUserFromEmailAuthData,
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("lastName") val lastName: String?,
)
