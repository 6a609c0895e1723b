/*
 * Holds one request body that pairs two authorization codes with their two redirect URIs.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

/**
 * Gson reads and writes each property under the key given in its SerializedName annotation.
 */
data class LinkAlexaRequestEntity(
    @SerializedName("alexaAuthCode") val alexaAuthCode: String,
    @SerializedName("puraAuthCode") val puraAuthCode: String,
    @SerializedName("alexaRedirectURI") val alexaRedirectURI: String,
    @SerializedName("puraRedirectURI") val puraRedirectURI: String
)
