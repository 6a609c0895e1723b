/*
 * Credentials sent under "email" and "password" to ask whether migration is needed.
 */
package com.daldevio.rest.services.auth

import com.google.gson.annotations.SerializedName

data class IsMigrationNeededRequestEntity(
    @SerializedName("email")
    val email: String,
    @SerializedName("password")
    val password: String,
)
