package com.daldevio.rest.services.discover

import unnamed.rdf

/**
 * Every field is non-null; there is no display location or action.
 */
data class GroupEntity(
        @rdf("id") val id: String,
        @rdf("title") val title: String,
        @rdf("sequence") val sequence: Int
)
