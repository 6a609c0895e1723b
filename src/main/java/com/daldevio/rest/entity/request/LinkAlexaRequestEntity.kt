package com.daldevio.rest.entity.request

import unnamed.FieldName

/**
 * Two code and redirect-URI pairs, one alexa, one pura; none optional.
 */
data class LinkAlexaRequestEntity(
    @FieldName("alexaAuthCode") val alexaAuthCode: String,
    @FieldName("puraAuthCode") val puraAuthCode: String,
    @FieldName("alexaRedirectURI") val alexaRedirectURI: String,
    @FieldName("puraRedirectURI") val puraRedirectURI: String
)
