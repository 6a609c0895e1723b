package com.daldevio.rest.services.smarthome

import unnamed.rdf

/**
 * All four values are required non-null strings; none has a default.
 */
data class LinkAlexaRequestEntity(
    @field:rdf("alexaAuthCode")
    val alexaAuthCode: String,
    @field:rdf("puraAuthCode")
    val puraAuthCode: String,
    @field:rdf("alexaRedirectURI")
    val alexaRedirectURI: String,
    @field:rdf("puraRedirectURI")
    val puraRedirectURI: String
)
