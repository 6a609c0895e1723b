/*
 * Bundles two codes and two redirect URIs; @field puts each key on the backing field that Gson
 * reads, and every key equals its property name.
 */
package com.daldevio.rest.services.smarthome

import com.google.gson.annotations.SerializedName

data class LinkAlexaRequestEntity(
    @field:SerializedName("alexaAuthCode")
    val alexaAuthCode: String,
    @field:SerializedName("puraAuthCode")
    val puraAuthCode: String,
    @field:SerializedName("alexaRedirectURI")
    val alexaRedirectURI: String,
    @field:SerializedName("puraRedirectURI")
    val puraRedirectURI: String
)
