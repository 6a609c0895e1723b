/*
 * Request body that carries a single email address under the JSON key email.
 */
package com.daldevio.rest.services.usersubsystem

import com.google.gson.annotations.SerializedName

data class CheckEmailRequestEntity(
    @SerializedName("email") val email: String
)
