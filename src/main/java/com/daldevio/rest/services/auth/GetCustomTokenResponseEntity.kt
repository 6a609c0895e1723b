/*
 * Response holding a custom token plus marketplace and deliveries URLs, read from snake_case JSON
 * keys.
 */
package com.daldevio.rest.services.auth

import com.google.gson.annotations.SerializedName

data class GetCustomTokenResponseEntity(
    @SerializedName("custom_token")
    val customToken: String,
    @SerializedName("marketplace_url")
    val marketplaceUrl: String,
    @SerializedName("deliveries_url")
    val deliveriesUrl: String
)
