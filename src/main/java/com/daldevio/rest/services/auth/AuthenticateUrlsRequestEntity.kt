/*
 * Gson-mapped request body carrying a Cognito token and a list of URL pairs.
 */
package com.daldevio.rest.services.auth

import com.google.gson.annotations.SerializedName
import unnamed.UrlPair

data class AuthenticateUrlsRequestEntity(
    @SerializedName("cognito_token")
    val cognitoToken: String,
    @SerializedName("urls")
    val urls: List<UrlPair>,
)
