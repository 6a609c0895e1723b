package com.daldevio.rest.services.smarthome

import unnamed.rdf

/**
 * Both redirect URIs are required non-null strings with no defaults.
 */
data class GetAlexaAppUrlsRequestEntity(
    @field:rdf("alexaRedirectURI")
    val alexaRedirectURI: String,
    @field:rdf("puraRedirectURI")
    val puraRedirectURI: String
)
