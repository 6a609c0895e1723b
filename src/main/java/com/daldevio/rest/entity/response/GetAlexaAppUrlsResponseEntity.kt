/*
 * Alexa-related URLs and a state string from the server.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

/**
 * Three property names differ from their JSON keys; for example, lwaFallbackURL is read into
 * alexaFallbackUrl.
 */
data class GetAlexaAppUrlsResponseEntity (
    @field:SerializedName(value = "alexaAppURL")
    val alexaAppUrl: String,
    @field:SerializedName(value = "lwaFallbackURL")
    val alexaFallbackUrl: String,
    @field:SerializedName(value = "puraAuthorizeURL")
    val puraAuthorizationUrl: String,
    @field:SerializedName(value = "state")
    val state: String
)
