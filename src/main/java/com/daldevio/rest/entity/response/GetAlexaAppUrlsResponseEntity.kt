package com.daldevio.rest.entity.response

import unnamed.JsonKey

/**
 * Two property names differ from their keys: lwaFallbackURL maps to alexaFallbackUrl, and
 * puraAuthorizeURL to puraAuthorizationUrl.
 */
data class GetAlexaAppUrlsResponseEntity (
    @field:JsonKey(value = "alexaAppURL")
    val alexaAppUrl: String,
    @field:JsonKey(value = "lwaFallbackURL")
    val alexaFallbackUrl: String,
    @field:JsonKey(value = "puraAuthorizeURL")
    val puraAuthorizationUrl: String,
    @field:JsonKey(value = "state")
    val state: String
)
