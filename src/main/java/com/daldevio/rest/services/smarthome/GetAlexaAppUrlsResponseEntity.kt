/*
 * Holds four strings that Gson maps from JSON; only the state key matches its property name, and
 * the three URL keys differ.
 */
package com.daldevio.rest.services.smarthome

import com.google.gson.annotations.SerializedName

data class GetAlexaAppUrlsResponseEntity(
    @field:SerializedName("alexaAppURL")
    val alexaAppUrl: String,
    @field:SerializedName("lwaFallbackURL")
    val alexaFallbackUrl: String,
    @field:SerializedName("puraAuthorizeURL")
    val puraAuthorizationUrl: String,
    @field:SerializedName("state")
    val state: String
)
