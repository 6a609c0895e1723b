/*
 * Request body for creating a user from a social sign-in. It is keyed by email and Cognito
 * username.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.SerializedName

/**
 * Only the name fields may be null.
 */
data class CreateUserFromSocialRequestEntity(
    @SerializedName("email") val email: String,
    @SerializedName("cognitoUsername") val cognitoUsername: String,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("lastName") val lastName: String?
)
