package com.daldevio.rest.services.smarthome

import unnamed.rdf

/**
 * Property names differ from the tagged keys, e.g. alexaFallbackUrl carries "lwaFallbackURL".
 */
data class GetAlexaAppUrlsResponseEntity(
    @field:rdf("alexaAppURL")
    val alexaAppUrl: String,
    @field:rdf("lwaFallbackURL")
    val alexaFallbackUrl: String,
    @field:rdf("puraAuthorizeURL")
    val puraAuthorizationUrl: String,
    @field:rdf("state")
    val state: String
)
