package com.daldevio.rest.services.discover

import unnamed.rdf

/**
 * imageUrl is non-null here; only location and action may be absent.
 */
data class GroupedIconEntity(
        @rdf("id") val id: String,
        @rdf("sequence") val sequence: Int,
        @rdf("title") val title: String,
        @rdf("group_id") val groupId: String,
        @rdf("image_url") val imageUrl: String,
        @rdf("display_location") val location: String?,
        @rdf("action") val action: ActionEntity?
)
