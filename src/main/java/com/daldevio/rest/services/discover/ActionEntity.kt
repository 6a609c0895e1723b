package com.daldevio.rest.services.discover

import unnamed.rdf

/**
 * Every field is nullable, so callers must handle each being absent.
 */
data class ActionEntity(
        @rdf("open_modal") val modalName: String?,
        @rdf("index") val modalIndex: String?,
        @rdf("internal_url") val internalUrl: String?,
        @rdf("external_url") val externalUrl: String?,
        @rdf("title") val title: String?
)
