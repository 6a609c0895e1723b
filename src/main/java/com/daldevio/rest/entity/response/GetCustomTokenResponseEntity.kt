/*
 * Gson maps the custom token reply, a token and two URL strings, onto these properties.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class GetCustomTokenResponseEntity(
    @SerializedName("custom_token")
    val customToken: String,
    @SerializedName("marketplace_url")
    val marketplaceUrl: String,
    @SerializedName("deliveries_url")
    val deliveriesUrl: String
)
