package com.daldevio.rest.services.auth

import unnamed.JsonField
import unnamed.UrlToAuthenticate

/**
 * JSON keys here are snake_case, unlike the camelCase cardiffusersetup events.
 */
data class AuthenticateUrlsRequestEntity(
    @JsonField("cognito_token")
    val cognitoToken: String,
    @JsonField("urls")
    val urls: List<UrlToAuthenticate>,
)
