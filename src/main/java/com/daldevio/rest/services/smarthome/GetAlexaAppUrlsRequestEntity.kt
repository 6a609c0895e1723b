/*
 * Holds the two redirect URI strings that Gson serializes, with JSON keys equal to the property
 * names.
 */
package com.daldevio.rest.services.smarthome

import com.google.gson.annotations.SerializedName

data class GetAlexaAppUrlsRequestEntity(
    @field:SerializedName("alexaRedirectURI")
    val alexaRedirectURI: String,
    @field:SerializedName("puraRedirectURI")
    val puraRedirectURI: String
)
