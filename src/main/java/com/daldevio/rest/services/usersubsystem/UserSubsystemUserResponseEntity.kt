/*
 * Carries a user record bound through Gson to the JSON keys puid, email, firstName and lastName.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.SerializedName

/**
 * puid and email are required; the name fields default to null.
 */
data class UserSubsystemUserResponseEntity(
    @field:SerializedName("puid") val puid: String,
    @field:SerializedName("email") val email: String,
    @field:SerializedName("firstName") val firstName: String? = null,
    @field:SerializedName("lastName") val lastName: String? = null
)
