/*
 * Gson body carrying two redirect URIs, one for Alexa and one for Pura, used to request app URLs.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class GetAlexaAppUrlsRequestEntity(@SerializedName("alexaRedirectURI") val alexaRedirectURI: String,
                                        @SerializedName("puraRedirectURI") val puraRedirectURI: String)
